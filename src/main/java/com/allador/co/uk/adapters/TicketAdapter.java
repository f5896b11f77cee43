/*
 * Shows support tickets as rows with a title, a labelled support id and a status line. The custom
 * font is loaded once in the constructor and applied only when a row is first inflated, so
 * recycled rows keep it. addItem appends without refreshing the view, whereas clear empties the
 * list and refreshes at once.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Ticket;

import java.util.ArrayList;

public class TicketAdapter extends BaseAdapter {
    private final String TAG = "TicketAdapter";
    private LayoutInflater lf;
    private Typeface  typeface;
    private ArrayList<Ticket> items;

    public TicketAdapter(Context context){
        lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VAGROUN.TTF");
        items = new ArrayList<>();
    }
    /**
     * Returns the adapter itself so several tickets can be added in one chained expression; call
     * notifyDataSetChanged afterwards.
     */
    public TicketAdapter addItem(Ticket t){
        items.add(t);
        return this;
    }
    @Override
    public int getCount() { return items.size(); }

    @Override
    public Ticket getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder vh;
        if(converView == null) {
            converView = lf.inflate(R.layout.user_ticket_item_layout, parent, false);
            vh = new ViewHolder();
            vh.title = (TextView) converView.findViewById(R.id.ticket_title);
            vh.status = (TextView)converView.findViewById(R.id.ticket_status);
            vh.supportId = (TextView)converView.findViewById(R.id.ticket_support_id);

            vh.title.setTypeface(typeface);
            vh.status.setTypeface(typeface);
            vh.supportId.setTypeface(typeface);
            converView.setTag(vh);
        }   else {
            vh = (ViewHolder) converView.getTag();
        }

        vh.title.setText(items.get(position).getTitle());
        vh.supportId.setText("Ticked id: " + items.get(position).getSupportId());
        // A ticket still loading shows "Checking..." whatever its resolved flag holds; otherwise
        // isResolved picks between the two final labels.
        if(items.get(position).isLoading()) vh.status.setText("Checking...");
        else vh.status.setText((items.get(position).isResolved()) ? "Resolved" : "Unresolved");
        return converView;
    }
    /**
     * Returns the backing list itself, so callers can change ticket fields in place and then
     * refresh the list.
     */
    public ArrayList<Ticket> getItems(){
        return items;
    }
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }
    private class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView supportId;
    }
}
