/*
 * Checks how NavigationVelritixList.getNavigationAdapter turns either a Navigation setup or a list
 * of HelpItems into drawer row items, and which resource message it throws for bad input. The
 * helpers build small fixed inputs: a header at index 0, a counter on one row and one hidden row.
 * err turns a thrown RuntimeException into its message, so every failing case can be compared with
 * the library's own strings.
 */
package com.lorvodex.diamondludoking;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.util.SparseIntArray;

import br.velritix.adapter.NavigationVelritixItemAdapter;
import br.velritix.model.HelpItem;
import br.velritix.model.Navigation;
import br.velritix.navigationliveo.NavigationVelritixList;
import br.velritix.navigationliveo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationVelritixListTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * Besides its own fields, every row must carry the list-wide selected colour 7 and
     * removeSelector true.
     */
    private void row(NavigationVelritixItemAdapter r, String name, int icon, boolean header, int counter, boolean visible) {
        assertEquals(name, r.getName());
        assertEquals(icon, r.getIcon());
        assertEquals(header, r.isHeader());
        assertEquals(counter, r.getCounter());
        assertEquals(visible, r.isVisible());
        assertEquals(7, r.getColorSelected());
        assertTrue(r.isRemoveSelector());
    }

    /**
     * Index 0 is a header with icon 0, index 1 gets counter 3 and index 2 is hidden. A null names
     * array yields a null name list for the null-list case.
     */
    private Navigation nav(String... names) {
        Navigation n = new Navigation();
        n.nameItem = names == null ? null : asList(names);
        n.iconItem = asList(0, 5, 6);
        n.headerItem = asList(0);
        n.countItem = new SparseIntArray();
        n.countItem.put(1, 3);
        n.hideItem = asList(2);
        n.colorSelected = 7;
        n.removeSelector = true;
        return n;
    }

    private List<HelpItem> help(String head, int headIcon, String name) {
        return asList(new HelpItem(head, headIcon, true, 0, false), new HelpItem(name, 5, false, 2, true));
    }

    /**
     * Returns null when nothing is thrown, so an assertEquals against an expected message also
     * fails if the call succeeds.
     */
    private String err(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void buildsRowsFromNavigation() {
        // The blank header name "  " comes out as "". Rows without a count get counter -1 on this
        // path, while the help path keeps the header's given 0.
        List<NavigationVelritixItemAdapter> rows = NavigationVelritixList.getNavigationAdapter(c, nav("  ", "Home", "Wallet"));
        assertEquals(3, rows.size());
        row(rows.get(0), "", 0, true, -1, true);
        row(rows.get(1), "Home", 5, false, 3, true);
        row(rows.get(2), "Wallet", 6, false, -1, false);
    }

    @Test
    public void buildsRowsFromHelpItems() {
        List<NavigationVelritixItemAdapter> rows = NavigationVelritixList.getNavigationAdapter(c, help(null, 0, "Home"), 7, true);
        assertEquals(2, rows.size());
        row(rows.get(0), "", 0, true, 0, true);
        row(rows.get(1), "Home", 5, false, 2, false);
    }

    @Test
    public void badListsThrowWithTheirMessage() {
        // The expected messages are read from the library's resources; the name error has the
        // failing position, here 1, appended to its text.
        String icon = c.getString(R.string.value_icon_should_be_0), empty = c.getString(R.string.list_null_or_empty);
        String name1 = c.getString(R.string.enter_item_name_position) + 1;
        Navigation headIcon = nav("Head", "Home", "Wallet");
        // A header with a non-zero icon is refused on both paths.
        headIcon.iconItem = asList(4, 5, 6);
        assertEquals(icon, err(() -> NavigationVelritixList.getNavigationAdapter(c, headIcon)));
        assertEquals(icon, err(() -> NavigationVelritixList.getNavigationAdapter(c, help("Head", 4, "Home"), 7, true)));
        // Both a null and a blank item name at position 1 give the same message.
        for (String bad : new String[]{null, " "}) {
            assertEquals(name1, err(() -> NavigationVelritixList.getNavigationAdapter(c, nav("Head", bad, "Wallet"))));
            assertEquals(name1, err(() -> NavigationVelritixList.getNavigationAdapter(c, help("Head", 0, bad), 7, true)));
        }
        // A null or empty list is refused the same way on both paths.
        assertEquals(empty, err(() -> NavigationVelritixList.getNavigationAdapter(c, nav((String[]) null))));
        assertEquals(empty, err(() -> NavigationVelritixList.getNavigationAdapter(c, nav())));
        assertEquals(empty, err(() -> NavigationVelritixList.getNavigationAdapter(c, null, 7, true)));
        assertEquals(empty, err(() -> NavigationVelritixList.getNavigationAdapter(c, new ArrayList<>(), 7, true)));
    }
}
