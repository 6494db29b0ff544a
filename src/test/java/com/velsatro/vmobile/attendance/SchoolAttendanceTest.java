/*
 * Has a signed-in teacher launch attendance on the attendance tab on a tall screen, and checks
 * both the screen and the absences StandInServer stores. Class, step and date spinners are set
 * through select, which idles the main looper for a second around a settle so the delayed loads
 * finish. The tests cover a launch and reading it back, a sub-class with no students, and a date
 * outside the chosen step. absent looks up a stored absence by student, date and school time.
 */
package com.velsatro.vmobile.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.SchoolAttendance;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Attendance launch on the teacher's attendance tab (on a tall screen, so the student rows show). */
@RunWith(VRobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SchoolAttendanceTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.signInTeacher();
        // Each test starts on the attendance tab of a signed-in teacher.
        driver.click(R.id.home_btn_school_attendance);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void teacherLaunchesAbsencesAndTheNextReadShowsThem() {
        assertTrue(driver.fragment() instanceof SchoolAttendance);
        assertEquals("Estruturas de Dados - ESW-3A - 2026/1", driver.text(R.id.school_attendance_context));
        // Class spinner position 1 is a sub-class; position 2 is used in
        // subClassWithoutStudentsHasNothingToSave.
        assertEquals("Laboratório 1", ((Spinner) driver.view(R.id.school_attendance_spr_class)).getItemAtPosition(1).toString());
        select(R.id.school_attendance_spr_steps, 1);
        Spinner days = driver.view(R.id.school_attendance_spr_launch_date);
        // Step 1 offers four date entries; position 1 is used below.
        assertEquals(4, days.getCount());
        assertEquals("02/03/2026", days.getItemAtPosition(1).toString());
        select(R.id.school_attendance_spr_launch_date, 1);

        // Choosing a day fills in the times of the two check columns, a and b.
        assertEquals("19:00", driver.text(R.id.school_attendance_txt_check_a));
        assertEquals("20:50", driver.text(R.id.school_attendance_txt_check_b));
        assertEquals(3, ((ListView) driver.view(R.id.school_attendance_list_students)).getChildCount());
        assertEquals("Ana Souza", ((TextView) row(0).findViewById(R.id.student_list_item_txt_student)).getText().toString());
        assertFalse(box(0, R.id.student_list_item_cbx_b).isChecked());
        // A ticked box marks an absence: row 0 starts present in b, and row 1 starts absent in a.
        assertTrue(box(1, R.id.student_list_item_cbx_a).isChecked());

        // After both boxes flip and the save, column a maps to school time 1 and column b to time
        // 2: 20231001 becomes absent in time 2, 20231002 is no longer absent in time 1, and
        // untouched 20231003 stays absent in time 2.
        box(0, R.id.student_list_item_cbx_b).performClick();
        box(1, R.id.student_list_item_cbx_a).performClick();
        driver.click(R.id.school_attendance_btn_save);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lançamento de frequência foi enviado com sucesso", shadow(done).getMessage().toString());
        assertTrue(absent("20231001", "2026-03-02", "2"));
        assertFalse(absent("20231002", "2026-03-02", "1"));
        assertTrue(absent("20231003", "2026-03-02", "2"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        // After the confirmation the save button is GONE.
        assertEquals(View.GONE, driver.view(R.id.school_attendance_btn_save).getVisibility());

        // Switching to another day and back reloads the saved day, which shows the flipped boxes.
        select(R.id.school_attendance_spr_launch_date, 2);
        select(R.id.school_attendance_spr_launch_date, 1);
        assertTrue(box(0, R.id.student_list_item_cbx_b).isChecked());
        assertFalse(box(1, R.id.student_list_item_cbx_a).isChecked());

        // A step change reloads the list, so the edit made under 1º Bimestre is not sent under
        // 2º Bimestre.
        box(0, R.id.student_list_item_cbx_b).performClick();
        // Saving right after the step change finds no student rows and only shows the no-students
        // toast.
        select(R.id.school_attendance_spr_steps, 2);
        driver.click(R.id.school_attendance_btn_save);
        assertEquals(driver.current().getString(R.string.attendance_no_students_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subClassWithoutStudentsHasNothingToSave() {
        // The sub-class at position 2 has two date entries and no students, so a save only shows
        // the toast and attendanceLaunches stays empty.
        select(R.id.school_attendance_spr_class, 2);
        select(R.id.school_attendance_spr_steps, 1);
        Spinner days = driver.view(R.id.school_attendance_spr_launch_date);
        assertEquals(2, days.getCount());
        assertEquals("06/03/2026", days.getItemAtPosition(1).toString());
        select(R.id.school_attendance_spr_launch_date, 1);
        assertEquals(0, ((ListView) driver.view(R.id.school_attendance_list_students)).getAdapter().getCount());

        driver.click(R.id.school_attendance_btn_save);
        assertEquals(driver.current().getString(R.string.attendance_no_students_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.store().section("attendanceLaunches").getAsJsonArray().size());
    }

    @Test
    public void aDayOutsideTheStepIsRefused() {
        select(R.id.school_attendance_spr_steps, 2);
        // Date position 1 under step 2 is refused with an alert naming the date and the step, and
        // the student list stays empty.
        select(R.id.school_attendance_spr_launch_date, 1);
        assertEquals("A data 2026-03-02 não pertence à etapa 2º Bimestre.", shadow(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) driver.view(R.id.school_attendance_list_students)).getAdapter().getCount());
    }

    private void select(int spinner, int position) {
        ((Spinner) driver.view(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        driver.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View row(int position) {
        return ((ListView) driver.view(R.id.school_attendance_list_students)).getChildAt(position);
    }

    private CheckBox box(int position, int id) {
        return (CheckBox) row(position).findViewById(id);
    }

    /**
     * Short name for Robolectric's shadowOf on a dialog.
     */
    private static ShadowAlertDialog shadow(AlertDialog dialog) {
        return shadowOf(dialog);
    }

    /**
     * True when any stored absence matches the student, the ISO date and the school time id;
     * unlike the lookup in AttendanceApprovalTest, a miss returns false instead of failing.
     */
    private static boolean absent(String studentId, String date, String schoolTimeId) {
        for (JsonElement element : StandInServer.store().section("absences").getAsJsonArray()) {
            JsonObject absence = element.getAsJsonObject();
            if (absence.get("StudentId").getAsString().equals(studentId) && absence.get("Date").getAsString().equals(date)
                    && absence.get("SchoolTimeId").getAsString().equals(schoolTimeId)) {
                return true;
            }
        }
        return false;
    }
}
