package com.velsatro.vmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Splash;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user does: starts the stand-in server, launches the screens the app starts,
 * types and clicks, and lets the main looper and the tasks' threads run until the screen settles.
 */
public class AppDriver {

    public static final String STUDENT = "20231001";
    public static final String STUDENT_PASSWORD = "aluno123";
    public static final String TEACHER = "prof.carlos";
    public static final String TEACHER_PASSWORD = "prof123";

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity current;

    /** Tasks handed to the background threads and not finished yet. */
    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService threads = Executors.newCachedThreadPool();

    public AppDriver() {
        StandInServer.stop();
        StandInServer.start();
        forgetProcessState();
        // as on a phone, the public folders (Pictures) lie in the shared storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                running.incrementAndGet();
                threads.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /**
     * A new app process starts without the session singleton that an earlier test left, and
     * without the file provider's folders, which were that test's.
     */
    private static void forgetProcessState() {
        try {
            Field instance = UserSession.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the server and destroys the screens that are still open. */
    public void close() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        StandInServer.stop();
    }

    public Activity current() {
        return current;
    }

    /** Launches the manifest's launcher (Splash) and follows it to the first screen that stays. */
    public Activity start() {
        launch(new Intent(Intent.ACTION_MAIN).setClassName("com.velsatro.vmobile", Splash.class.getName()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
        follow();
        return current;
    }

    /** Opens the activity the intent names, as the system does. */
    public Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        look();
        return current;
    }

    /** The system makes the current screen again from its saved state, as after a rotation. */
    public Activity recreate() {
        current = controllers.get(controllers.size() - 1).recreate().get();
        look();
        return current;
    }

    /** Opens each screen the current one started, until none is started. */
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                return current;
            }
            launch(next);
        }
        return current;
    }

    /** Signs in through Login's form; ends on the screen that Login opens (Home) or on Login. */
    public Activity signIn(boolean student, String login, String password) {
        click(student ? R.id.buttonAluno : R.id.buttonProfessor);
        type(R.id.login_edt_login, login);
        type(R.id.login_edt_pass, password);
        click(R.id.login_btn_enter);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(current).peekNextStartedActivity() != null || !isBusy();
            }
        });
        return follow();
    }

    public Home signInStudent() {
        start();
        return (Home) signIn(true, STUDENT, STUDENT_PASSWORD);
    }

    public Home signInTeacher() {
        start();
        return (Home) signIn(false, TEACHER, TEACHER_PASSWORD);
    }

    public <T extends View> T view(int id) {
        T view = current.findViewById(id);
        assertNotNull("no view " + current.getResources().getResourceEntryName(id), view);
        return view;
    }

    public void type(int id, String text) {
        EditText field = view(id);
        field.setText(text);
        settle();
    }

    public void click(int id) {
        click(view(id));
    }

    public void click(View view) {
        assertTrue(view.performClick());
        look();
    }

    /** A user looks at the screen for a second before the next step. */
    public void look() {
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    /** Lets the main looper's clock run on by millis (what the screens post for later runs), then settles. */
    public void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** The list's row at position, as its adapter makes it. */
    public View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the list's item at position; the caller lets what it starts run. */
    public void clickItem(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Presses the button of the dialog, which must be showing; the caller lets what follows run. */
    public void press(AlertDialog dialog, int button) {
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }

    /** Pulls the swipe layout down, as the user does to refresh, then settles. */
    public void pullToRefresh(int swipeLayoutId) {
        SwipeRefreshLayout swipe = view(swipeLayoutId);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The fragment shown in Home's container. */
    public Fragment fragment() {
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Runs the main looper and the tasks' threads until nothing is left to do. */
    public void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (isBusy()) {
                quiet = 0;
                sleep();
            } else {
                quiet++;
            }
        }
    }

    /** Settles until the condition holds; fails after 20 s. */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                sleep();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
    }

    private static boolean isBusy() {
        return running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
