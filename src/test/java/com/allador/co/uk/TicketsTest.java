/*
 * Exercises support tickets: listing the user's tickets from My Account, adding tickets through
 * the contact form, rechecking their status against the server and opening one. Tickets are stored
 * per user in the DatabaseManager singleton, so a seeded ticket of another user must not appear.
 * Results from the form return to the list through receiveResult. A rechecked status is written
 * back, so a reopened list must show it.
 */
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

	/**
	 * Types the three fields and presses send; callers read the toast, or wait for the continue
	 * button, to see the outcome.
	 */
	private static void fill(ContactActivityT form, String subject, String domain, String message) {
		((EditText) form.findViewById(R.id.q_subject)).setText(subject);
		((EditText) form.findViewById(R.id.q_domain)).setText(domain);
		((EditText) form.findViewById(R.id.q_message)).setText(message);
		form.findViewById(R.id.contact_but_send).performClick();
	}

	/**
	 * Reads the status text of a freshly built row, which reads "Checking..." while a recheck is
	 * pending.
	 */
	private static String status(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ticket_status)).getText().toString();
	}

	/**
	 * The tickets button's started intent is replayed into a newly built TicketsActivity.
	 */
	private static TicketsActivity openTickets(MyAccountActivity account) {
		account.findViewById(R.id.but_tickets).performClick();
		return Robolectric.buildActivity(TicketsActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
	}

	/**
	 * Menu item 0 opens the form for a result. After sending, the helper waits for the continue
	 * button, presses it, and hands the form's result code and intent back to the tickets screen,
	 * which adds the new row.
	 */
	private static ContactActivityT addTicket(TicketsActivity tickets, String subject, String domain, String message) throws Exception {
		Menu menu = new RoboMenu(tickets);
		tickets.onCreateOptionsMenu(menu);
		tickets.onOptionsItemSelected(menu.getItem(0));
		ShadowActivity.IntentForResult opened = shadowOf(tickets).getNextStartedActivityForResult();
		final ContactActivityT form = Robolectric.buildActivity(ContactActivityT.class, opened.intent).setup().get();
		fill(form, subject, domain, message);
		waitFor(() -> form.findViewById(R.id.contact_but_continue).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.contact_but_continue).performClick();
		shadowOf(tickets).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		return form;
	}

	@Test
	public void accountTicketsAddTicketsRecheckAndOpen() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		// A ticket stored for another username must not count, so the list opens on "No tickets.".
		Ticket other = new Ticket();
		other.setTitle("Renewal");
		other.setDomain("example.com");
		other.setMessage("When does it renew?");
		other.setSupportTicketId("DS-000001");
		other.setUsername("bob");
		DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addTicket(other);

		MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
		TicketsActivity tickets = openTickets(account);
		final TextView loading = (TextView) tickets.findViewById(R.id.loading_text);
		waitFor(() -> loading.getText().toString().equals("No tickets."));

		ContactActivityT form = addTicket(tickets, "Transfer stuck", "wonderland.co.uk", "It has not moved.");
		// Ids are expected in order of submission: the first new ticket gets DS-100001 and the
		// second, at index 1, gets DS-100002.
		assertEquals(form.getString(R.string.ticket_submitted) + "DS-100001",
				((TextView) form.findViewById(R.id.ticket_status)).getText().toString());
		addTicket(tickets, "Invoice copy", "example.com", "Please send it again.");
		final ListView list = (ListView) tickets.findViewById(R.id.tickets_items_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("DS-100002", ((Ticket) list.getAdapter().getItem(1)).getSupportId());

		// support resolves only the second; each answer reaches its own row
		server.resolveTicket("DS-100002");
		tickets.findViewById(R.id.but_recheck).performClick();
		// Waits until neither row still reads "Checking...".
		waitFor(() -> !status(list, 0).equals("Checking...") && !status(list, 1).equals("Checking..."));
		assertEquals("Unresolved", status(list, 0));
		assertEquals("Resolved", status(list, 1));

		// the stored status comes back when Tickets opens again
		waitFor(() -> DatabaseManager.getInstance(account).getAllTicketsForUser("alice").get(1).isResolved());
		tickets = openTickets(account);
		final ListView again = (ListView) tickets.findViewById(R.id.tickets_items_list);
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		assertEquals(2, again.getAdapter().getCount());
		assertEquals("Unresolved", status(again, 0));
		assertEquals("Resolved", status(again, 1));

		// Tapping row 1 starts TicketActivity with that ticket; its title, status and "Domain: "
		// prefixed text must match.
		again.performItemClick(null, 1, 1);
		Intent open = shadowOf(tickets).getNextStartedActivity();
		TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, open).setup().get();
		assertEquals("Invoice copy", ((TextView) ticket.findViewById(R.id.ticket_name)).getText().toString());
		assertEquals("Resolved", ((TextView) ticket.findViewById(R.id.ticket_status)).getText().toString());
		assertEquals("Domain: example.com", ((TextView) ticket.findViewById(R.id.ticket_domain)).getText().toString());
	}

	@Test
	public void theFormWantsEveryFieldAndADomainWithoutSpaces() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		ContactActivityT form = Robolectric.setupActivity(ContactActivityT.class);
		// An empty domain gives the required-fields toast; a domain with a space is refused and
		// the box is left with the space removed ("my site.com" becomes "mysite.com"), while the
		// form stays visible.
		fill(form, "Transfer", "", "Please move it to me.");
		assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());
		fill(form, "Transfer", "my site.com", "Please move it to me.");
		assertEquals("Your domain cannot contains spaces.", ShadowToast.getTextOfLatestToast());
		assertEquals("mysite.com", ((EditText) form.findViewById(R.id.q_domain)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.contact_views_holder).getVisibility());
	}
}
