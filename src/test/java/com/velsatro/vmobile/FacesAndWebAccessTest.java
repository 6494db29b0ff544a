package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.api.to.faces.Face;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.stub.server.User;
import com.velsatro.vmobile.ui.fragment.ExternalWebAccess1;
import com.velsatro.vmobile.ui.fragment.Principal;
import com.velsatro.vmobile.ui.fragment.StudentFaces;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The teacher's class faces and the student's external web access. */
@RunWith(VRobolectricTestRunner.class)
@Config(shadows = FacesAndWebAccessTest.PostingWebView.class)
public class FacesAndWebAccessTest {

    /** Robolectric's web view loads nothing; this one keeps what the app posts to it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String postedUrl;
        static byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // as in a new process: the image loader an earlier test built lost its threads' loopers
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void teacherSeesClassFacesPageByPage() {
        driver.signInTeacher();
        driver.later(1000);
        // the teacher's first favourite is the class faces
        DynamicGridView grid = driver.view(R.id.favoritesGrid);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        driver.later(1000);
        assertTrue(driver.fragment() instanceof StudentFaces);
        final ListView list = driver.view(R.id.faces_list);
        assertEquals(8, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("Ana Souza", ((TextView) first.findViewById(R.id.faces_list_item_user_name)).getText().toString());
        assertEquals("RA 20231001", ((TextView) first.findViewById(R.id.faces_list_item_user_ra)).getText().toString());
        final ImageView photo = first.findViewById(R.id.faces_list_item_user_photo);
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the loader delivers its images in batches, 200 ms apart
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
                Drawable drawable = photo.getDrawable();
                return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
            }
        });

        // scrolling to the end loads the next page, after the last face shown
        scrollToEnd(list);
        assertEquals(11, list.getCount());
        assertEquals("Karina Lopes", ((Face) list.getItemAtPosition(10)).getUserName());
        // past the last page the list stays and the user is told there is nothing more
        scrollToEnd(list);
        assertEquals(11, list.getCount());
        assertEquals("Sem dados do Carômetro no momento.", ShadowToast.getTextOfLatestToast());

        // opened again and left at once, before the faces load: back on the favourites
        driver.current().onBackPressed();
        driver.later(1000);
        grid = driver.view(R.id.favoritesGrid);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        driver.settle();
        driver.current().onBackPressed();
        driver.later(1000);
        assertTrue(driver.fragment() instanceof Principal);
    }

    @Test
    public void studentOpensLmsAndDownloadsFile() throws Exception {
        driver.signInStudent();
        driver.later(1000);
        driver.click(R.id.home_btn_web_acces);
        assertTrue(driver.fragment() instanceof ExternalWebAccess1);
        assertEquals("Ambiente Virtual", driver.text(R.id.search_title));
        assertEquals(driver.current().getString(R.string.external_web_access_url_1), PostingWebView.postedUrl);

        // the page the web view gets for what it posted greets the user and links their files
        String page = post(PostingWebView.postedUrl, PostingWebView.postedData);
        assertTrue(page, page.contains("Bem-vindo, Ana Souza"));
        Matcher link = Pattern.compile("href=\"([^\"]+lista-1\\.pdf[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());

        WebView web = driver.view(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent browser = shadowOf(driver.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link.group(1), browser.getDataString());

        // the tab keeps its page: coming back shows the same screen
        Fragment tab = driver.fragment();
        driver.click(R.id.home_btn_principal);
        driver.click(R.id.home_btn_web_acces);
        assertSame(tab, driver.fragment());
    }

    @Test
    public void webAccessFollowsTheFlags() {
        // the second LMS address and title when the server says so
        user(AppDriver.STUDENT).params.addProperty("Vm-UrlLmsId", "2");
        driver.signInStudent();
        driver.later(1000);
        driver.click(R.id.home_btn_web_acces);
        assertEquals("Biblioteca Virtual", driver.text(R.id.search_title));
        assertTrue(PostingWebView.postedUrl.endsWith("/lms/library"));
        driver.close();

        // no tab for a teacher
        driver = new AppDriver();
        driver.signInTeacher();
        assertEquals(View.GONE, driver.view(R.id.home_btn_web_acces).getVisibility());
        driver.close();

        // nor for a student whose LMS the server turned off
        driver = new AppDriver();
        user(AppDriver.STUDENT).params.addProperty("Vm-MnuLmsEnabled", "0");
        driver.signInStudent();
        assertEquals(View.GONE, driver.view(R.id.home_btn_web_acces).getVisibility());
    }

    private void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        driver.settle();
    }

    private static User user(String login) {
        for (User user : StandInServer.store().users()) {
            if (user.login.equals(login)) {
                return user;
            }
        }
        throw new AssertionError(login);
    }

    /** Posts as the web view does and returns the page. */
    private static String post(String url, byte[] data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(data);
        out.close();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            page.write(buffer, 0, read);
        }
        in.close();
        return new String(page.toByteArray(), "UTF-8");
    }
}
