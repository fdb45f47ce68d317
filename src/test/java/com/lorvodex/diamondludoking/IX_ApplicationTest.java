/*
 * Checks the shared progress dialog held in static IX_Application fields. preExecute and
 * postExecute calls nest through a counter, so overlapping requests show a single "please wait."
 * dialog that closes only on the last postExecute.
 */
package com.lorvodex.diamondludoking;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorvodex.diamondludoking.Helper.IX_Application;
import com.lorvodex.diamondludoking.Helper.Progress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IX_ApplicationTest {

    /**
     * The dialog and counter are static and outlive the test, so both are reset to keep later
     * tests independent.
     */
    @After
    public void clean() {
        if (IX_Application.pd != null) IX_Application.pd.dismiss();
        IX_Application.pd = null;
        IX_Application.pcoutner = 0;
    }

    @Test
    public void overlappingCallsShowOneProgressDialogUntilTheLastEnds() {
        // Failed serves only as a host activity for the dialog.
        Activity a = Robolectric.buildActivity(Failed.class).setup().get();
        IX_Application.preExecute(a);
        IX_Application.preExecute(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof Progress && d.isShowing());
        assertEquals("please wait.", ((TextView) d.findViewById(R.id.message)).getText().toString());
        assertEquals(1, showing());
        IX_Application.postExecute();
        assertTrue(d.isShowing());
        assertEquals(1, showing());
        IX_Application.postExecute();
        assertEquals(0, showing());
        assertNull(IX_Application.pd);
    }

    /**
     * getShownDialogs also keeps dismissed dialogs, so only those still showing are counted.
     */
    private static long showing() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }
}
