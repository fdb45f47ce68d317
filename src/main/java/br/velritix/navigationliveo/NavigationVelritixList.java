/*
 * Converts navigation drawer item data into a list of NavigationVelritixItemAdapter objects, from
 * either a Navigation object's per-position collections or a list of HelpItem objects. Both
 * overloads walk the items in order and apply the same checks: header items must have icon 0, and
 * non-header items need a non-blank name. They also normalise header names and throw a
 * RuntimeException with a localized message at the first broken rule. A null or empty input also
 * throws, so neither overload returns an empty list.
 */
package br.velritix.navigationliveo;

import android.content.Context;

import br.velritix.adapter.NavigationVelritixItemAdapter;
import br.velritix.model.HelpItem;
import br.velritix.model.Navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationVelritixList {

    /**
     * nameItem drives the loop, and iconItem and countItem are read at the same index, so when
     * present they must cover every position of nameItem. The selected colour and selector flag
     * come from navigation and are shared by every item.
     */
    public static List<NavigationVelritixItemAdapter> getNavigationAdapter(Context applicationContext, Navigation navigation){

        List<NavigationVelritixItemAdapter> item = new ArrayList<>();

        if(navigation.nameItem != null && navigation.nameItem.size() != 0 ){
            String name;
            int icon;
            int counter;
            boolean header;
            boolean hidden;

            for (int count = 0; count < navigation.nameItem.size(); count ++) {

                name = navigation.nameItem.get(count);
                // A null iconItem gives every item icon 0, meaning no icon.
                icon = navigation.iconItem != null ? navigation.iconItem.get(count) : 0;
                // headerItem holds positions, not flags; for example, a headerItem containing 0
                // turns the first name into a section header.
                header = navigation.headerItem != null && navigation.headerItem.contains(count);
                // countItem is read with a default of -1, so positions without an entry, or a null
                // countItem, get -1.
                counter = navigation.countItem != null ? navigation.countItem.get(count, -1) : -1;
                // True for positions listed in hideItem; the adapter receives !hidden.
                hidden = navigation.hideItem != null && navigation.hideItem.contains((count));

                /*icon 0 if it is a header*/
                if(header && icon > 0){
                    throw new RuntimeException(applicationContext.getString(R.string.value_icon_should_be_0));
                }

                // Non-header items must have a visible label, and the exception message ends with
                // the position, so a blank name at index 2 reports that message followed by 2.
                if(!header) {
                    if (name == null) {
                        throw new RuntimeException(applicationContext.getString(R.string.enter_item_name_position) + count);
                    }else if(name.trim().equals("")){
                        throw new RuntimeException(applicationContext.getString(R.string.enter_item_name_position) + count);
                    }
                }else{
                    // Headers may have no title: a null or whitespace-only name becomes "", while
                    // any other name is kept untrimmed.
                    name = name != null ? name : "";
                    if(name.trim().equals("")) name = "";
                }

                item.add(new NavigationVelritixItemAdapter(
                        name,
                        icon,
                        header,
                        counter,
                        navigation.colorSelected,
                        navigation.removeSelector,
                        !hidden
                ));
            }

        }else{
            // Reached when nameItem is null or has no entries.
            throw new RuntimeException(applicationContext.getString(R.string.list_null_or_empty));
        }

        return item;
    }

    /**
     * Applies the same rules as the Navigation overload, but each item's values come from its
     * HelpItem, and colorSelected and removeSelector are given by the caller and applied to every
     * item. Entries of helpItem must not be null, since each one is dereferenced.
     */
    public static List<NavigationVelritixItemAdapter> getNavigationAdapter(Context applicationContext, List<HelpItem> helpItem, int colorSelected, boolean removeSelector){

        List<NavigationVelritixItemAdapter> item = new ArrayList<>();

        if(helpItem != null && helpItem.size() != 0 ){
            for (int count = 0; count < helpItem.size(); count ++) {

                String name = helpItem.get(count).getName();
                int icon = helpItem.get(count).getIcon();
                boolean header = helpItem.get(count).isHeader();
                int counter = helpItem.get(count).getCounter();
                boolean hidden = helpItem.get(count).isHide();

                /*icon 0 if it is a header*/
                if(header && icon > 0){
                    throw new RuntimeException(applicationContext.getString(R.string.value_icon_should_be_0));
                }

                if(!header) {
                    if (name == null) {
                        throw new RuntimeException(applicationContext.getString(R.string.enter_item_name_position) + count);
                    }else if(name.trim().equals("")){
                        throw new RuntimeException(applicationContext.getString(R.string.enter_item_name_position) + count);
                    }
                }else{
                    name = name != null ? name : "";
                    if(name.trim().equals("")) name = "";
                }

                // The output keeps the input order, with one adapter per HelpItem.
                item.add(new NavigationVelritixItemAdapter(
                        name,
                        icon,
                        header,
                        counter,
                        colorSelected,
                        removeSelector,
                        !hidden
                ));
            }

        }else{
            throw new RuntimeException(applicationContext.getString(R.string.list_null_or_empty));
        }

        return item;
    }

}
