package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.stub.server.Store;
import com.velsatro.vmobile.ui.fragment.chat.ChatMessages;
import com.velsatro.vmobile.ui.fragment.chat.ChatRooms;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Chat: the rooms of the context, a room's messages, sending and typing, against the stand-in server. */
@RunWith(VRobolectricTestRunner.class)
public class ChatTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        // Student or teacher sign-in differs per test, so setUp only builds the driver.
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
        awaitScheduledPolls();
    }

    @Test
    public void roomsListsTheStudentsRoomsOfTheContext() {
        driver.signInStudent();
        openChat();
        assertTrue(driver.fragment() instanceof ChatRooms);
        assertEquals("[Estruturas de Dados, Cálculo II, Monitoria de Algoritmos]", roomNames().toString());
        // A null convertView makes the adapter build a new row, whatever is on screen.
        View row = rooms().getAdapter().getView(0, null, rooms());
        assertEquals("Prof.: Carlos Lima", text(row, R.id.chat_room_item_admin));
        assertEquals("Seg a Sex, 08:00 às 22:00", text(row, R.id.chat_room_item_times));
    }

    @Test
    public void roomsBeyondAPageLoadAtTheEndOfTheList() {
        // Ten copies of room 1 with ids 101 to 110 are added under the store's lock, since the
        // server's threads read the store too. deepCopy keeps room 1 itself unchanged, and the
        // store then holds 13 rooms of the context.
        synchronized (StandInServer.store()) {
            for (int i = 1; i <= 10; i++) {
                JsonObject room = room(1).deepCopy();
                room.addProperty("Id", 100 + i);
                room.addProperty("Name", "Sala " + i);
                section("chatRooms").add(room);
            }
        }
        driver.signInStudent();
        openChat();
        // Only the first page is loaded, ten of the 13 rooms.
        assertEquals(10, rooms().getCount());

        // Selecting the last loaded row and resting the scroll there asks for the next page. The
        // remaining three rooms must each arrive once: 13 distinct names in 13 rows.
        rooms().setSelection(9);
        driver.later(1000);
        restScroll();
        assertEquals(13, new HashSet<>(roomNames()).size());
        assertEquals(13, rooms().getCount());

        // back at the top, a second rest there lists the first page again, with no room twice
        rooms().setSelection(0);
        driver.later(1000);
        restScroll();
        restScroll();
        assertEquals(10, new HashSet<>(roomNames()).size());
        // Ten distinct names and a count of ten together show the first page replaced the list
        // instead of being added to it.
        assertEquals(10, rooms().getCount());

        // back from a room, the list is made again from the first page
        openRoom(0);
        driver.current().onBackPressed();
        // Half a second on the main looper's clock lets the rooms list load again before it is
        // counted.
        idle(500);
        assertEquals(10, rooms().getCount());

        // a room left at once, before its messages load
        rooms().performItemClick(null, 0, rooms().getAdapter().getItemId(0));
        driver.current().onBackPressed();
        // After the quick back, the list must still hold exactly the first page.
        idle(500);
        assertEquals(10, rooms().getCount());
    }

    @Test
    public void roomShowsItsNewestMessagesMineAndOthersAndKeepsThem() {
        driver.signInStudent();
        openChat();
        openRoom(0);
        assertEquals("ESTRUTURAS DE DADOS", driver.text(R.id.chat_messages_room_title));
        // The room has 20 messages on the server, but it first shows only the newest 15.
        assertEquals(15, messages().getCount());
        View first = row(0);
        assertEquals("Qual a diferença entre pilha e fila mesmo?", text(first, R.id.textview_message));
        // The bubble follows the sender: incoming for others, outgoing for the signed-in user.
        assertNotNull(first.findViewById(R.id.incoming_layout_bubble));
        View mine = row(14);
        assertEquals("Obrigada, professor!", text(mine, R.id.textview_message));
        assertNotNull(mine.findViewById(R.id.outgoing_layout_bubble));
        assertEquals("Prof.: Carlos Lima", text(row(13), R.id.textview_message_top_label_1));
        // Each shown message is also written to the local database.
        assertEquals(15, localRows(1).size());

        // The teacher posts as another member would; the person type passed is the one the store's
        // user lookup takes.
        sendAs(AppDriver.TEACHER, "3", "PUT", "/api/chat/messages?l=3", "{\"roomId\":1,\"type\":\"text\",\"data\":\"Bom estudo a todos.\"}");
        // The message reaches the open room only on a later poll, so the test waits for the
        // sixteenth row rather than settling once.
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages().getCount() == 16;
            }
        });
        assertEquals("Bom estudo a todos.", text(row(15), R.id.textview_message));
        // The local row takes the id the server gave the message and counts as sent because its
        // SentOn is set.
        assertEquals(last(roomMessages(1)).get("Id").getAsInt() + " Bom estudo a todos. sent", last(localRows(1)));
    }


    @Test
    public void roomsFollowTheContextsClassDisciplineAndMembership() {
        driver.signInTeacher();
        openChat();
        // The teacher sees only the rooms they belong to, two of the three.
        assertEquals("[Estruturas de Dados, Monitoria de Algoritmos]", roomNames().toString());

        // Rooms that lack the teacher give null from member(), which remove ignores.
        synchronized (StandInServer.store()) {
            for (JsonElement room : section("chatRooms")) {
                JsonArray members = room.getAsJsonObject().getAsJsonArray("Members");
                members.remove(member(room.getAsJsonObject(), AppDriver.TEACHER));
            }
        }
        // Back then Chat again, so the rooms are fetched anew from the changed store.
        driver.current().onBackPressed();
        driver.settle();
        openChat();
        // With no rooms the list gets no adapter, and a toast tells the user.
        assertNull(rooms().getAdapter());
        assertEquals("Sem Salas no momento.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earlierMessagesComeFromTheServerThenFromTheLocalDatabase() {
        driver.signInStudent();
        openChat();
        openRoom(0);
        Button earlier = (Button) row(0).findViewById(R.id.button_message_load_earlies_1);
        // The load-earlier button shows on the first row while older messages may exist.
        assertEquals(View.VISIBLE, earlier.getVisibility());
        driver.click(earlier);
        // One click brings the five older messages from the server: 15 + 5 = 20 rows, all stored
        // locally too.
        assertEquals(20, messages().getCount());
        assertEquals("Bom dia, turma! Este é o canal de dúvidas de Estruturas de Dados.", text(row(0), R.id.textview_message));
        assertEquals(20, localRows(1).size());
        driver.click(row(0).findViewById(R.id.button_message_load_earlies_1));
        // A second click finds nothing older; the count stays at 20 and the button hides.
        assertEquals(20, messages().getCount());
        assertEquals(View.GONE, row(0).findViewById(R.id.button_message_load_earlies_1).getVisibility());

        // back in the room later: the local database, and only what is new from the server
        driver.current().onBackPressed();
        driver.settle();
        // The teacher posts while the room is closed, so the message is new to the app on return.
        sendAs(AppDriver.TEACHER, "3", "PUT", "/api/chat/messages?l=3", "{\"roomId\":1,\"type\":\"text\",\"data\":\"Revisem pilhas.\"}");
        idle(500);
        openRoom(0);
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Revisem pilhas.".equals(text(row(messages().getCount() - 1), R.id.textview_message));
            }
        });
        // The room now has 21 messages and again shows the newest 15; the six older ones arrive
        // with the button, 15 + 6 = 21.
        assertEquals(15, messages().getCount());
        assertEquals("Pilha: o último a entrar é o primeiro a sair. Fila: o primeiro a entrar sai primeiro.", text(row(0), R.id.textview_message));
        driver.click(row(0).findViewById(R.id.button_message_load_earlies_1));
        assertEquals(21, messages().getCount());
        assertEquals("Bom dia, turma! Este é o canal de dúvidas de Estruturas de Dados.", text(row(0), R.id.textview_message));
    }

    @Test
    public void typedMessageIsShownSentAndStoredButAnEmptyOneIsNot() {
        driver.signInStudent();
        openChat();
        openRoom(0);
        driver.type(R.id.chat_messages_chat_edit_text1, "   ");
        driver.click(R.id.chat_messages_enter_chat1);
        // A message of only spaces is neither shown nor sent: 15 rows here and still 20 on the
        // server.
        assertEquals(15, messages().getCount());
        assertEquals(20, roomMessages(1).size());

        // The text ends with a character written as a surrogate pair; it must come back intact
        // from the server and the local database.
        driver.type(R.id.chat_messages_chat_edit_text1, "Até amanhã \uD83D\uDE00");
        driver.click(R.id.chat_messages_enter_chat1);
        // The input clears once the message is sent.
        assertEquals("", driver.text(R.id.chat_messages_chat_edit_text1));
        assertEquals(16, messages().getCount());
        // Row 13 is the teacher's and row 15 the new own message.
        View theirs = row(13);
        View mine = row(15);
        assertEquals("Até amanhã \uD83D\uDE00", text(mine, R.id.textview_message));
        assertNotNull(mine.findViewById(R.id.outgoing_layout_bubble));
        // the incoming bubble keeps its own tint after an outgoing one is drawn
        assertNotEquals(((NinePatchDrawable) mine.findViewById(R.id.outgoing_layout_bubble).getBackground()).getPaint().getColorFilter(),
                ((NinePatchDrawable) theirs.findViewById(R.id.incoming_layout_bubble).getBackground()).getPaint().getColorFilter());
        assertTrue(text(mine, R.id.textview_message_bottom_label_2).startsWith("enviada em "));
        JsonObject stored = last(roomMessages(1));
        assertEquals("Até amanhã \uD83D\uDE00", stored.get("Message").getAsString());
        // The server takes the sender's login and name from the session, not from the request.
        assertEquals(AppDriver.STUDENT, stored.get("CreatedBy").getAsString());
        assertEquals("Ana Souza", stored.get("Name").getAsString());
        assertEquals(stored.get("Id").getAsInt() + " Até amanhã \uD83D\uDE00 sent", last(localRows(1)));
    }

    @Test
    public void failedMessageStaysUnsentUntilResent() {
        driver.signInStudent();
        openChat();
        openRoom(0);
        // The member object comes from the store's own room array, so marking it Muted changes
        // what the server sees.
        JsonObject me = member(room(1), AppDriver.STUDENT);
        synchronized (StandInServer.store()) {
            me.addProperty("Muted", true);
        }
        driver.type(R.id.chat_messages_chat_edit_text1, "Posso entregar amanhã?");
        driver.click(R.id.chat_messages_enter_chat1);
        // The server's refusal shows as a dialog with its message.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Você não pode enviar mensagens nesta sala.", shadowOf(error).getMessage().toString());
        driver.click(error.getButton(DialogInterface.BUTTON_POSITIVE));
        // The refused message still shows as its own row, marked not sent, with a resend button.
        assertEquals(16, messages().getCount());
        View unsent = row(15);
        assertEquals("não enviada", text(unsent, R.id.textview_message_bottom_label_2));
        assertEquals(View.VISIBLE, unsent.findViewById(R.id.button_message_unsent).getVisibility());
        // Until it is sent, the local row has id -1 and no SentOn.
        assertEquals("-1 Posso entregar amanhã? unsent", last(localRows(1)));
        assertEquals(20, roomMessages(1).size());

        synchronized (StandInServer.store()) {
            me.remove("Muted");
        }
        // With the mute lifted, resending goes through a confirm dialog.
        driver.click(unsent.findViewById(R.id.button_message_unsent));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja reenviar a mensagem?", shadowOf(confirm).getMessage().toString());
        driver.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        JsonObject stored = last(roomMessages(1));
        assertEquals("Posso entregar amanhã?", stored.get("Message").getAsString());
        // The same local row, still the last one, now has the server's id and a SentOn.
        assertEquals(stored.get("Id").getAsInt() + " Posso entregar amanhã? sent", last(localRows(1)));
        assertTrue(text(row(15), R.id.textview_message_bottom_label_2).startsWith("enviada em "));
    }

    @Test
    public void typingSendsTheMarkAndShowsAnotherMemberTyping() {
        driver.signInStudent();
        openChat();
        openRoom(0);
        driver.type(R.id.chat_messages_chat_edit_text1, "Boa tarde!");
        // Typing ten characters sends the typing mark to the server.
        assertNotNull(typingMark(1, AppDriver.STUDENT));

        // The room id goes as a string in the teacher's typing request.
        sendAs(AppDriver.TEACHER, "3", "POST", "/api/chat/settyping?l=3", "{\"Id\":\"1\"}");
        // Seven seconds on the main looper's clock let the room's next typing check run.
        idle(7000);
        assertEquals("Carlos Lima está digitando..", driver.text(R.id.chat_messages_typing_title));
    }

    @Test
    public void typingMarkGoesEveryTenthCharacterAndShowsOnlyOthersRecentOnes() {
        driver.signInStudent();
        openChat();
        openRoom(0);
        // "Boa tarde" is nine characters, so no mark is sent yet; the tenth character, "!", sends
        // one.
        driver.type(R.id.chat_messages_chat_edit_text1, "Boa tarde");
        assertNull(typingMark(1, AppDriver.STUDENT));
        driver.type(R.id.chat_messages_chat_edit_text1, "Boa tarde!");
        assertNotNull(typingMark(1, AppDriver.STUDENT));
        idle(7000);
        // The student's own mark never shows in the title.
        assertEquals("", driver.text(R.id.chat_messages_typing_title));

        sendAs(AppDriver.TEACHER, "3", "POST", "/api/chat/settyping?l=3", "{\"Id\":\"1\"}");
        idle(7000);
        assertEquals("Carlos Lima está digitando..", driver.text(R.id.chat_messages_typing_title));
        synchronized (StandInServer.store()) {
            // The teacher's mark is backdated 11 s so that the next check finds it too old to
            // show.
            typingMark(1, AppDriver.TEACHER).addProperty("At", System.currentTimeMillis() - 11000);
        }
        idle(7000);
        assertEquals("", driver.text(R.id.chat_messages_typing_title));
    }

    @Test
    public void closedRoomSaysSoAndTakesNoInput() {
        driver.signInStudent();
        openChat();
        // Position 2 is the closed monitoring room.
        openRoom(2);
        assertEquals("A monitoria deste semestre terminou. Boas férias!", text(row(0), R.id.textview_message));
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chat encerrado!", shadowOf(closed).getMessage().toString());
        driver.click(closed.getButton(DialogInterface.BUTTON_POSITIVE));
        // After the closed dialog, the input, the send button and the emoji button all stay
        // disabled.
        assertFalse(driver.view(R.id.chat_messages_chat_edit_text1).isEnabled());
        assertFalse(driver.view(R.id.chat_messages_enter_chat1).isEnabled());
        assertFalse(driver.view(R.id.chat_messages_emojiButton).isEnabled());
    }

    // ---- helpers ----

    private void openChat() {
        // Chat is reached through the More tab; the half second lets the rooms load.
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_chat_container);
        idle(500);
    }

    private void openRoom(int position) {
        ListView rooms = rooms();
        // No row view is passed, only the position and its id.
        rooms.performItemClick(null, position, rooms.getAdapter().getItemId(position));
        driver.settle();
        assertTrue(driver.fragment() instanceof ChatMessages);
        idle(250);
        // The room's messages arrive after the fragment shows, so the test waits for an adapter
        // with at least one row.
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages().getAdapter() != null && messages().getCount() > 0;
            }
        });
    }

    private ListView rooms() {
        return driver.view(R.id.chat_rooms_list);
    }

    private List<String> roomNames() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = rooms().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Names are read from newly built rows, in the adapter's order.
            names.add(text(adapter.getView(i, null, rooms()), R.id.chat_room_item_name));
        }
        return names;
    }

    private ListView messages() {
        return driver.view(R.id.chat_list_view);
    }

    private View row(int position) {
        return messages().getAdapter().getView(position, null, messages());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's scroll comes to rest where it is. */
    private void restScroll() {
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(rooms(), "mOnScrollListener"))
                .onScrollStateChanged(rooms(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The listener is read from AbsListView's private field and called as the list does at the
        // end of a scroll; settling then lets any page load it starts finish.
        driver.settle();
    }

    private void idle(long millis) {
        // The main looper's clock moves ahead by millis before the background threads settle.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        driver.settle();
    }

    private static JsonArray section(String name) {
        return StandInServer.store().section(name).getAsJsonArray();
    }

    private static JsonObject room(int id) {
        // Looks up the room by its Id in the store's own array; an unknown id fails the test at
        // once.
        for (JsonElement room : section("chatRooms")) {
            if (room.getAsJsonObject().get("Id").getAsInt() == id) {
                return room.getAsJsonObject();
            }
        }
        throw new AssertionError("no room " + id);
    }

    private static JsonObject member(JsonObject room, String login) {
        for (JsonElement member : room.getAsJsonArray("Members")) {
            if (member.getAsJsonObject().get("Login").getAsString().equals(login)) {
                return member.getAsJsonObject();
            }
        }
        // Null when the login is not a member of the room.
        return null;
    }

    /** The server's messages of the room, in the order sent. */
    private static List<JsonObject> roomMessages(int roomId) {
        List<JsonObject> messages = new ArrayList<>();
        // The lock keeps the server's threads from changing the section while it is read.
        synchronized (StandInServer.store()) {
            for (JsonElement message : section("chatMessages")) {
                if (message.getAsJsonObject().get("RoomId").getAsInt() == roomId) {
                    messages.add(message.getAsJsonObject());
                }
            }
        }
        return messages;
    }

    private static JsonObject typingMark(int roomId, String login) {
        synchronized (StandInServer.store()) {
            for (JsonElement mark : section("chatTyping")) {
                JsonObject object = mark.getAsJsonObject();
                // A mark matches on both room and login; null means none has been sent yet.
                if (object.get("RoomId").getAsInt() == roomId && object.get("Login").getAsString().equals(login)) {
                    return object;
                }
            }
        }
        return null;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** "Id Message sent|unsent" of the room's rows in the app's local database, in the order written. */
    private List<String> localRows(int roomId) {
        // A separate read-only connection to the app's database file, so the test does not write
        // to the app's data.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(driver.current().getDatabasePath("vmobile.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        // Ordering by rowid gives the order written, so last() is the newest row; a null SentOn
        // marks it unsent.
        Cursor cursor = db.rawQuery("select Id, Message, SentOn from ChatMessage where RoomId = ? order by rowid", new String[] {String.valueOf(roomId)});
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(0) + " " + cursor.getString(1) + (cursor.isNull(2) ? " unsent" : " sent"));
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** Another member's request to the server, signed in as that user (what their own phone sends). */
    private static void sendAs(String login, String personType, String method, String path, String body) {
        Store store = StandInServer.store();
        // A new session stands for the other member's phone; its token goes in the "tk" header.
        String token = store.newSession(store.findUser(login, personType));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("tk", token);
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200 fails the test, so a setup request cannot fail unnoticed.
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The room's message poll is scheduled on its own thread 7 s ahead; waits until the last one
     * of the closed room has run, so it cannot reach the next test's server with this test's token.
     */
    private static void awaitScheduledPolls() {
        // The 10 s limit covers a poll scheduled 7 s ahead.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && schedulerWaiting()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean schedulerWaiting() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A thread counts as waiting when it has a default pool name and its stack is
                // inside ScheduledThreadPoolExecutor.
                if (thread.getKey().getName().startsWith("pool-") && frame.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor")) {
                    return true;
                }
            }
        }
        return false;
    }
}
