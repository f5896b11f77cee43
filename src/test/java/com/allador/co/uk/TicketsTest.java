package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.co.uk.data.Ticket;
import com.allador.co.uk.managers.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class TicketsTest extends AppTestCase {

	private static void fill(ContactActivityT form, String subject, String domain, String message) {
		((EditText) form.findViewById(R.id.q_subject)).setText(subject);
		((EditText) form.findViewById(R.id.q_domain)).setText(domain);
		((EditText) form.findViewById(R.id.q_message)).setText(message);
		form.findViewById(R.id.contact_but_send).performClick();
	}

	private static String status(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ticket_status)).getText().toString();
	}

	@Test
	public void accountTicketsAddTicketRecheckAndOpen() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		Ticket old = new Ticket();
		old.setTitle("Renewal");
		old.setDomain("example.com");
		old.setMessage("When does it renew?");
		old.setSupportTicketId("DS-000001");
		old.setUsername("alice");
		DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addTicket(old);
		old.setUsername("bob");
		DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addTicket(old);

		MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
		account.findViewById(R.id.but_tickets).performClick();
		final TicketsActivity tickets = Robolectric.buildActivity(TicketsActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) tickets.findViewById(R.id.tickets_items_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, list.getAdapter().getCount());

		Menu menu = new RoboMenu(tickets);
		tickets.onCreateOptionsMenu(menu);
		tickets.onOptionsItemSelected(menu.getItem(0));
		ShadowActivity.IntentForResult opened = shadowOf(tickets).getNextStartedActivityForResult();
		final ContactActivityT form = Robolectric.buildActivity(ContactActivityT.class, opened.intent).setup().get();
		fill(form, "Transfer", "example.com", "Please move it to me.");
		waitFor(() -> form.findViewById(R.id.contact_but_continue).getVisibility() == View.VISIBLE);
		assertEquals(form.getString(R.string.ticket_submitted) + "DS-100001",
				((TextView) form.findViewById(R.id.ticket_status)).getText().toString());
		assertEquals(2, DatabaseManager.getInstance(form).getAllTicketsForUser("alice").size());
		form.findViewById(R.id.contact_but_continue).performClick();
		shadowOf(tickets).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("DS-100001", ((Ticket) list.getAdapter().getItem(1)).getSupportId());

		// support resolves the new ticket; the old one is not the server's and can't be verified
		server.resolveTicket("DS-100001");
		tickets.findViewById(R.id.but_recheck).performClick();
		waitFor(() -> status(list, 1).equals("Resolved"));
		assertEquals("Unresolved", status(list, 0));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(tickets).getNextStartedActivity();
		TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, open).setup().get();
		assertEquals("Transfer", ((TextView) ticket.findViewById(R.id.ticket_name)).getText().toString());
		assertEquals("Resolved", ((TextView) ticket.findViewById(R.id.ticket_status)).getText().toString());
		assertEquals("Domain: example.com", ((TextView) ticket.findViewById(R.id.ticket_domain)).getText().toString());
	}

	@Test
	public void theFormWantsEveryFieldAndADomainWithoutSpaces() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		ContactActivityT form = Robolectric.setupActivity(ContactActivityT.class);
		fill(form, "Transfer", "", "Please move it to me.");
		assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
		fill(form, "Transfer", "my site.com", "Please move it to me.");
		assertEquals("Your domain cannot contains spaces.", ShadowToast.getTextOfLatestToast());
		assertEquals("mysite.com", ((EditText) form.findViewById(R.id.q_domain)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.contact_views_holder).getVisibility());
	}
}
