/*
 * Signs in as a teacher through AppDriver and checks the two ways a class gets chosen. One test
 * opens the class list from the More tab, taps its second row and checks that SchoolClassPosts
 * receives that class as JSON in its arguments. The other picks the second item in the home
 * screen's class dialog, then opens the attendance tab and checks its header, its hidden class row
 * and its day spinner. Each test gets a new driver in setUp and closes it in tearDown.
 */
package com.velsatro.vmobile.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.ui.fragment.SchoolClassPosts;
import com.velsatro.vmobile.ui.fragment.SchoolClasses;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The teacher's classes: the class list from More, and the class the attendance tab works on. */
@RunWith(VRobolectricTestRunner.class)
public class SchoolClassesTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.signInTeacher();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void teacherChoosesAClassFromTheList() {
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_school_class_notification_container);
        assertTrue(driver.fragment() instanceof SchoolClasses);
        ListView classes = driver.view(R.id.school_classes_list);
        assertEquals(2, classes.getChildCount());
        assertEquals("Banco de Dados - ESW-5A - 2026/1", ((TextView) classes.getChildAt(1).findViewById(R.id.school_class_item_name)).getText().toString());

        // Taps the second row; settle lets the screen change finish before the fragment is
        // checked.
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        driver.settle();
        assertTrue(driver.fragment() instanceof SchoolClassPosts);
        ContextResponse.EducationalContext chosen = ContextResponse.EducationalContext.createByJson(
                driver.fragment().getArguments().getString(SchoolClassPosts.PARAM_CONTEXT), ContextResponse.EducationalContext.class);
        assertEquals("4102", chosen.getCodTurmaDisc());
    }

    @Test
    public void anotherClassChangesTheAttendanceScreen() {
        driver.click(R.id.principal_selected_context_text);
        // The latest alert dialog is the chooser opened by the click above; item 1 selects the
        // second class, and settle lets the choice apply before the attendance tab opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.settle();
        driver.click(R.id.home_btn_school_attendance);

        assertEquals("Banco de Dados - ESW-5A - 2026/1", driver.text(R.id.school_attendance_context));
        // This class has no sub-classes: the class row stays hidden and its days load at once.
        assertEquals(View.GONE, driver.view(R.id.school_attendance_container_class).getVisibility());
        Spinner days = driver.view(R.id.school_attendance_spr_launch_date);
        // A count of 2 with the date at position 1 means one launch day is listed after the entry
        // at position 0.
        assertEquals(2, days.getCount());
        assertEquals("03/03/2026", days.getItemAtPosition(1).toString());
    }
}
