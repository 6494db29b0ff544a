/*
 * Drives the app as a signed-in student through the material screens under Robolectric. The first
 * test goes from the discipline list to one discipline's files, checking each row's text and type
 * icon. It then opens the first file and checks that the app starts a view intent whose content
 * URI holds the same bytes as the server's PDF on disk. The second test covers a discipline with
 * no files and a context whose class has no material at all. Each test gets a fresh AppDriver in
 * setUp and closes it in tearDown, and wait lets the screens' delayed posts run before the next
 * check.
 */
package com.velsatro.vmobile.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.ui.fragment.DisciplineFiles;
import com.velsatro.vmobile.ui.fragment.Material;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Course material: disciplines, their files and opening a downloaded file. */
@RunWith(VRobolectricTestRunner.class)
public class CourseMaterialTest {

    /**
     * A new driver is built for each test, so no sign-in, context or cached list carries over from
     * one test to the next.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void studentOpensAFileOfADiscipline() throws Exception {
        driver.signInStudent();
        driver.click(R.id.home_btn_material);
        // The screens post their loading with a delay, so without wait(1) the fragment and list
        // checks would still see the previous screen or an empty list.
        wait(1);
        assertTrue(driver.fragment() instanceof Material);
        ListView disciplines = driver.view(R.id.material_list);
        assertEquals(2, disciplines.getAdapter().getCount());
        // getChildAt only returns rows that have been laid out, so the checks on row 0 depend on
        // the list having settled first.
        assertEquals("Estruturas de Dados", ((TextView) disciplines.getChildAt(0).findViewById(R.id.discipline_item_name)).getText().toString());

        disciplines.performItemClick(disciplines.getChildAt(0), 0, 0);
        wait(1);
        assertTrue(driver.fragment() instanceof DisciplineFiles);
        ListView files = driver.view(R.id.discipline_files_list);
        assertEquals(3, files.getAdapter().getCount());
        assertEquals("Aula 1 - Listas encadeadas", ((TextView) files.getChildAt(0).findViewById(R.id.discipline_files_list_item_txt_description)).getText().toString());
        // The icons are identified by the drawable resource each was created from, so these three
        // rows cover the PDF icon, the image icon and the general fallback icon.
        assertEquals(R.drawable.file_type_pdf_icon, shadowOf(((ImageView) files.getChildAt(0).findViewById(R.id.file_type_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.file_type_image_icon, shadowOf(((ImageView) files.getChildAt(1).findViewById(R.id.file_type_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.file_type_general_icon, shadowOf(((ImageView) files.getChildAt(2).findViewById(R.id.file_type_icon)).getDrawable()).getCreatedFromResId());
        // The detail text joins size and date with a space before the line break, and the
        // comparison is exact.
        assertEquals("Tamanho: 601 bytes \nData: 10/02/2026 08:30", ((TextView) files.getChildAt(0).findViewById(R.id.discipline_files_list_item_txt_detail)).getText().toString());

        files.performItemClick(files.getChildAt(0), 0, 0);
        wait(1);
        // Tapping a file does not render it here; the app starts an activity, which Robolectric
        // records instead of running.
        Intent open = shadowOf(driver.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed to the viewer as a content URI under this path rather than as a raw
        // file path.
        assertTrue(open.getData().getPath().startsWith("/external_files/vmobile/"));
        // Comparing every byte with the stub on disk means the downloaded copy must be complete
        // and unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/material/lista-encadeada.pdf")),
                ByteStreams.toByteArray(driver.current().getContentResolver().openInputStream(open.getData()))));
    }

    @Test
    public void emptyDisciplineAndContextWithoutMaterialAreTold() {
        driver.signInStudent();
        driver.click(R.id.home_btn_material);
        wait(1);
        ListView disciplines = driver.view(R.id.material_list);
        // The second discipline has no files, so the app shows a toast and stays on Material
        // instead of opening DisciplineFiles.
        disciplines.performItemClick(disciplines.getChildAt(1), 1, 1);
        wait(1);
        assertEquals("Nenhum arquivo disponível.", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.fragment() instanceof Material);

        // Another context drops the cached disciplines; its class has none.
        driver.click(R.id.home_btn_principal);
        driver.click(R.id.principal_selected_context_text);
        // Item 1 of the context dialog is the other context, whose class has no material.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.settle();
        driver.click(R.id.home_btn_material);
        wait(1);
        // The message differs from the empty-discipline toast, and the list ends up with zero rows
        // rather than the previous context's disciplines.
        assertEquals("Sem Materiais no momento.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) driver.view(R.id.material_list)).getChildCount());
    }

    /** Lets delayed posts (the screens' dialog and list delays) run, then settles. */
    private void wait(int seconds) {
        // Advances the main looper's clock by the given seconds, so posts delayed up to that long
        // run before the checks that follow.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        driver.settle();
    }
}
