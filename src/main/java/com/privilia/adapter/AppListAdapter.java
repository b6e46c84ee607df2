/*
 * Backs a list of apps in which each row shows the app's icon, its label and whether it is locked.
 * setData keeps the full list and fills the adapter through addAll, which puts locked apps ahead
 * of the rest. filter rebuilds the shown rows from that full list by label. Lock state is read
 * from the ";"-separated package list in Preferences on each use, so rows follow the current store
 * without new data.
 */
package com.privilia.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinor.R;
import com.privilia.Preferences;
import com.privilia.model.AppModel;

import java.util.ArrayList;
import java.util.Collection;

public class AppListAdapter extends ArrayAdapter<AppModel> {

    private final LayoutInflater mInflater;
    /**
     * The unfiltered list from setData, kept by reference; filter needs it and does nothing while
     * it is null.
     */
    private ArrayList<AppModel> datas;
    public AppListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        mInflater = LayoutInflater.from(context);
    }

    public void setData(final ArrayList<AppModel> data) {

        this.datas = data;
        clear();
        if (data != null) {
                addAll(data);
        }
    }

    /**
     * Adds locked applications first, then the rest.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addAll(Collection<? extends AppModel> items) {
    	
		// A package counts as locked when ";pkg;" occurs in ";" plus the stored list. So "a.bc;"
		// becomes ";a.bc;", which matches a.bc but not a.b, and each stored name must be followed
		// by ";".
		for(final AppModel appInfo : items){			
			if((";" + Preferences.prefs().getLockedApp()).contains(";" + appInfo.getApplicationPackageName() + ";")){
				super.add(appInfo);
			}
		}
		
		// The second pass adds the unlocked apps, so each group keeps its input order and every
		// item is added exactly once.
		for(final AppModel appInfo : items){			
			if(!(";" + Preferences.prefs().getLockedApp()).contains(";" + appInfo.getApplicationPackageName() + ";")){
				super.add(appInfo);
			}
		}		
	}

    @SuppressLint("WrongViewCast")
	@Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View inflatedView = convertView;
        if (convertView == null) {
            inflatedView = mInflater.inflate(R.layout.inf_app_list, parent, false);
        }
        final AppModel item = getItem(position);
        final ImageView imgIcon = (ImageView) inflatedView.findViewById(R.id.app_list_inflator_iv_appIcon);
        final TextView txtTitle = (TextView) inflatedView.findViewById(R.id.app_list_inflator_tv_title);
        final TextView txtCount = (TextView) inflatedView.findViewById(R.id.app_list_inflator_tv_description);
        ImageView ivStatuson = (ImageView) inflatedView.findViewById(R.id.app_list_inflator_iv_lockstatus_on);
        ImageView ivStatusoff = (ImageView) inflatedView.findViewById(R.id.app_list_inflator_iv_lockstatus_off);
       
        // An OutOfMemoryError while setting the icon is caught so the row still gets its label and
        // lock image.
        try {imgIcon.setImageDrawable(item.getIcon());} catch(OutOfMemoryError err){
        	err.printStackTrace();
        }
        txtTitle.setText(item.getLabel());
        txtCount.setVisibility(View.GONE);
        // Exactly one of the two lock images is visible; INVISIBLE keeps the other's space so the
        // row layout doesn't shift.
        if(!(";" + Preferences.prefs().getLockedApp()).contains(";" + item.getApplicationPackageName() + ";")){
            ivStatusoff.setVisibility(View.VISIBLE);
            ivStatuson.setVisibility(View.INVISIBLE);
        }else{
            ivStatuson.setVisibility(View.VISIBLE);
            ivStatusoff.setVisibility(View.INVISIBLE);
        }

        return inflatedView;
    }

    /**
     * To filter the application with application name.
     *
     * @param query
     *            String
     */
    public void filter(String query) {
    	if(datas!=null){
        // Matching is case-insensitive on the label; an empty or blank query restores the full
        // list, still locked first.
        query = query.toLowerCase();
        query = query.trim();
        clear();
        final ArrayList<AppModel> data = new ArrayList<AppModel>();
        if (query.length() == 0){
        	addAll(datas);
        } else {
        	if(datas != null && datas.size() > 0){
            for (AppModel g : datas) {
                if (g.getLabel().toLowerCase().contains(query.toString().toLowerCase()))
                    data.add(g);
            }}
            if(data != null)
                addAll(data);
        }
       
    	}
    }
   
}
