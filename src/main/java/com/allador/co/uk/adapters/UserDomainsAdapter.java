/*
 * Lists a user's domains as rows of name and expiry date, held as string pairs whose first element
 * is the name and second the expiry text. Rows are inflated once and reused through the view
 * holder, and only the name gets the custom font.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allador.co.uk.R;

import java.util.ArrayList;

public class UserDomainsAdapter extends BaseAdapter {
    private final String TAG = "UserDomainsAdapter";
    private LayoutInflater lf;
    private Typeface typeface;
    /**
     * Both strings are read in getView, and the second must not be a Java null.
     */
    private ArrayList<Pair<String, String>> items;  //domain name - expire date

    public UserDomainsAdapter(Context context){
        lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VAGROUN.TTF");
    }
    /**
     * Returns the adapter for chaining and does not refresh the list by itself.
     */
    public UserDomainsAdapter addItem(Pair<String, String> p){
        items.add(p);
        return this;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder vh;
        if(converView == null){
            converView = lf.inflate(R.layout.user_domain_item_layout, parent, false);
            vh = new ViewHolder();
            vh.domainName = (TextView)converView.findViewById(R.id.domain_item_name);
            vh.domainExpireDate = (TextView)converView.findViewById(R.id.domain_item_expire_date);
            // The expiry field is left without the custom font.
            vh.domainName.setTypeface(typeface);
            converView.setTag(vh);
        } else {
            vh = (ViewHolder)converView.getTag();
        }
            vh.domainName.setText(items.get(position).first);
            // The literal text "null" is what shows as "-"; the second element must not be a Java
            // null, because equals is called on it.
            if(items.get(position).second.equals("null")) vh.domainExpireDate.setText("-");
            else vh.domainExpireDate.setText(items.get(position).second);
        return converView;
    }

    private class ViewHolder {
        public TextView domainName;
        public TextView domainExpireDate;
    }
}
