/*
 * Manages a local SQLite chat store shipped as an asset. createDataBase copies the asset into the
 * app's database path when no file is there yet, and openDataBase opens that file read-write into
 * vmobileDB, which every query and update method uses, so openDataBase must run before any of
 * them. Messages live in a ChatMessage table keyed by Id and RoomId, and rows with a negative Id
 * are read as unsent while rows with a positive Id are read as sent. Errors in the data methods
 * are logged and swallowed, leaving null, an empty result or no change.
 */
package com.velsatro.vmobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velsatro.vmobile.api.to.chat.Messages;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatDBHelper extends SQLiteOpenHelper {

	private Context context;

	/**
	 * The same name is used both for the asset to copy and for the file in the database directory.
	 */
	public static String DB_NAME = "vmobile.sqlite";
	public static final int DB_VERSION = 3;
	/**
	 * Connection opened by openDataBase and shared by every data method; it is separate from any
	 * database the base helper opens itself.
	 */
	private SQLiteDatabase vmobileDB;

	public ChatDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * No tables are created here, because the schema the queries use comes from the asset file
	 * copied by copyDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	@Override
	public synchronized void close() {
		// Closes the connection from openDataBase before letting the base helper close its own.
		if (vmobileDB != null)
			vmobileDB.close();
		super.close();
	}

	private File getDataBaseFile() {
		return context.getDatabasePath(DB_NAME);
	}

	public void openDataBase() throws SQLException {
		// Opens the file directly instead of through getWritableDatabase, so onCreate and
		// onUpgrade never run for it, and it throws if the file has not been created yet.
		vmobileDB = SQLiteDatabase.openDatabase(getDataBaseFile().getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	public void copyDataBase() throws IOException {

		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			File dbFile = getDataBaseFile();
			String fileOut = dbFile.getPath();
			File dirOut = dbFile.getParentFile();
			// The databases directory may not exist on a fresh install, and FileOutputStream would
			// fail without it.
			if (dirOut != null && !dirOut.exists()) {
				dirOut.mkdirs();
			}

			myInput = context.getAssets().open(DB_NAME);

			myOutput = new FileOutputStream(fileOut);

			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks until read reports the end of the stream.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
			closeQuietly(myOutput);
			closeQuietly(myInput);
			// A non-null output stream means the target file was created, so the partial copy is
			// deleted; checkDataBaseExists then reports false and the next createDataBase call
			// copies again.
			if (myOutput != null) {
				getDataBaseFile().delete();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	public void createDataBase() throws IOException {

		// Only the file's presence is checked, so an existing file is never replaced by the asset.
		boolean dbExist = checkDataBaseExists();

		if (!dbExist) {
			try {
				this.copyDataBase();

			} catch (IOException e) {
				Log.e("vmobile", e.getMessage());

			}
		}
	}

	private boolean checkDataBaseExists() {

		Boolean dbExists = false;

		try {
			File file = getDataBaseFile();
			dbExists = file.exists();
		} catch (Exception e) {
			// Não existe a BD
			Log.e("vmobile", e.getMessage());
		}

		return dbExists;

	}

	public List<Messages> getLocalMessages(String roomId) {

		List<Messages> listMessages = null;
		SQLiteDatabase db = vmobileDB;
		Cursor cursor = null;
		try {
			// Takes the room's 15 newest rows by CreatedOn, and the sort below turns them oldest
			// first; for example rows at 10:05, 10:03 and 10:01 come back as 10:01, 10:03, 10:05.
			cursor = db
					.rawQuery(
							"select * from ChatMessage where RoomId = ? order by CreatedOn desc limit 15",
							new String[] {roomId});
			if (cursor == null)
				return null;
			listMessages = new ArrayList<Messages>();

			if (cursor.moveToFirst()) {
				do {
					Messages msg = new Messages();
					msg.setMessage(cursor.getString(cursor
							.getColumnIndex("Message")));
					msg.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
					msg.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					msg.setType(cursor
							.getString(cursor.getColumnIndex("Type")));
					msg.setName(cursor
							.getString(cursor.getColumnIndex("Name")));
					msg.setCreatedOn(cursor.getString(cursor
							.getColumnIndex("CreatedOn")));

					msg.setCreatedBy(cursor.getString(cursor
							.getColumnIndex("CreatedBy")));

					msg.setSentOn(cursor.getString(cursor
							.getColumnIndex("SentOn")));
					listMessages.add(msg);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
		}

		// The comparator parses CreatedOn with yyyy-MM-dd'T'HH:mm:ss. If a value does not parse,
		// that pair compares equal and keeps the order the query gave it.
		if (listMessages != null && listMessages.size() > 0)
			Collections.sort(listMessages, new Comparator<Messages>() {
				@Override
				public int compare(Messages first, Messages second) {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");

					int compare = 0;
					try {
						compare = sdf.parse(first.getCreatedOn()).compareTo(
								sdf.parse(second.getCreatedOn()));
					} catch (ParseException e) {

						e.printStackTrace();
					}

					return compare;
				}
			});

		return listMessages;

	}

	/**
	 * get the last message that hasn't been sent yet
	 * 
	 * @param roomId
	 * @return
	 */
	public Messages getLastMessageNotSent(String roomId) {

		Messages msg = null;
		SQLiteDatabase db = vmobileDB;
		Cursor cursor = null;
		try {
			// Unsent rows carry negative Ids, and ascending order picks the lowest; for example,
			// among -3, -2 and -1 it returns -3.
			cursor = db
					.rawQuery(
							"select * from ChatMessage where RoomId = ?  and Id < 0 order by Id limit 1",
							new String[] {roomId});

			if (cursor == null)
				return null;

			// When no row matches, msg stays null and null is returned.
			if (cursor.moveToFirst()) {

				msg = new Messages();
				msg.setMessage(cursor.getString(cursor
						.getColumnIndex("Message")));
				msg.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
				msg.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				msg.setType(cursor.getString(cursor.getColumnIndex("Type")));
				msg.setName(cursor.getString(cursor.getColumnIndex("Name")));
				msg.setCreatedOn(cursor.getString(cursor
						.getColumnIndex("CreatedOn")));
				msg.setCreatedBy(cursor.getString(cursor
						.getColumnIndex("CreatedBy")));

				msg.setSentOn(cursor.getString(cursor.getColumnIndex("SentOn")));

			}

			cursor.close();
		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
		}

		return msg;
	}

	/**
	 * get the last message that has already been sent
	 * 
	 * @param roomId
	 * @return
	 */
	public Messages getLastMessage(String roomId) {

		Messages msg = null;
		SQLiteDatabase db = vmobileDB;
		Cursor cursor = null;
		try {
			// Sent rows carry positive Ids, and descending order picks the highest, for example 41
			// over 40.
			cursor = db
					.rawQuery(
							"select * from ChatMessage where Id>0  and RoomId = ? order by Id desc limit 1",
							new String[] {roomId});

			if (cursor == null)
				return null;

			if (cursor.moveToFirst()) {

				msg = new Messages();
				msg.setMessage(cursor.getString(cursor
						.getColumnIndex("Message")));
				msg.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
				msg.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				msg.setType(cursor.getString(cursor.getColumnIndex("Type")));
				msg.setName(cursor.getString(cursor.getColumnIndex("Name")));
				msg.setCreatedOn(cursor.getString(cursor
						.getColumnIndex("CreatedOn")));
				msg.setCreatedBy(cursor.getString(cursor
						.getColumnIndex("CreatedBy")));

				msg.setSentOn(cursor.getString(cursor.getColumnIndex("SentOn")));

			}

			cursor.close();
		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
		}

		return msg;
	}

	public void storeLocalMessages(List<Messages> messages) {

		SQLiteDatabase db = vmobileDB;
		Cursor cursor = null;
		try {

			for (Messages msg : messages) {

				// A message is inserted only when no row with the same Id and RoomId exists, so
				// storing the same list twice adds no duplicates.
				cursor = db
						.rawQuery(
								"select * from ChatMessage where Id = ?  and RoomId = ?",
								new String[] {String.valueOf(msg.getId()),
										String.valueOf(msg.getRoomId())});
				if (cursor != null && !cursor.moveToFirst()) {

					ContentValues values = new ContentValues();
					values.put("Id", msg.getId());
					values.put("RoomId", msg.getRoomId());
					values.put("Message", msg.getMessage());
					values.put("Type", msg.getType());
					values.put("CreatedBy", msg.getCreatedBy());
					values.put("Name", msg.getName());
					values.put("SentOn", msg.getSentOn());

					values.put("CreatedOn", msg.getCreatedOn());

					db.insert("ChatMessage", null, values);

				}
				cursor.close();

			}

		} catch (Exception e) {
			// An exception ends the whole loop, so messages after the failing one are not stored.
			Log.e("vmobile", e.getMessage());
		}

	}

	public void updateLocalMessageSent(Messages message, Messages oldMessage) {
		SQLiteDatabase db = vmobileDB;
		try {

			ContentValues values = new ContentValues();
			// The row is found by the old message's Id and RoomId, then its Id is rewritten to the
			// new message's Id and its SentOn set from the new message's CreatedOn.
			values.put("SentOn", message.getCreatedOn());
			values.put("Id", message.getId());

			db.update("ChatMessage", values, "Id = ? AND RoomId = ?",
					new String[] {String.valueOf(oldMessage.getId()),
							String.valueOf(oldMessage.getRoomId())});

		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
		}

	}

	/**
	 * Atualisa a data em que mensagem foi mandada
	 * 
	 * @param message
	 */
	public void updateLocalMessageUnSent(Messages message) {
		SQLiteDatabase db = vmobileDB;
		try {

			ContentValues values = new ContentValues();
			// Only SentOn changes and the row keeps its Id, so a negative Id stays in the unsent
			// range.
			values.put("SentOn", message.getSentOn());

			db.update("ChatMessage", values, "Id = ? AND RoomId = ?",
					new String[] {String.valueOf(message.getId()),
							String.valueOf(message.getRoomId())});

		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
		}

	}

	public List<Messages> getLastEarlyLocalMessages(String roomId, String messageId) {

		List<Messages> listMessages = null;
		SQLiteDatabase db = vmobileDB;
		Cursor cursor = null;
		try {
			// Works like getLocalMessages but only takes rows whose Id is below messageId, giving
			// up to 15 of them by newest CreatedOn, returned oldest first.
			cursor = db
					.rawQuery(
							"select * from ChatMessage where RoomId = ? and Id < ? order by CreatedOn desc limit 15",
							new String[] {roomId, messageId});
			if (cursor == null)
				return null;
			listMessages = new ArrayList<Messages>();

			if (cursor.moveToFirst()) {
				do {
					Messages msg = new Messages();
					msg.setMessage(cursor.getString(cursor
							.getColumnIndex("Message")));
					msg.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
					msg.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					msg.setType(cursor
							.getString(cursor.getColumnIndex("Type")));
					msg.setName(cursor
							.getString(cursor.getColumnIndex("Name")));
					msg.setCreatedOn(cursor.getString(cursor
							.getColumnIndex("CreatedOn")));

					msg.setCreatedBy(cursor.getString(cursor
							.getColumnIndex("CreatedBy")));

					msg.setSentOn(cursor.getString(cursor
							.getColumnIndex("SentOn")));
					listMessages.add(msg);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			Log.e("vmobile", e.getMessage());
		}

		if (listMessages != null && listMessages.size() > 0)
			Collections.sort(listMessages, new Comparator<Messages>() {
				@Override
				public int compare(Messages first, Messages second) {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");

					int compare = 0;
					try {
						compare = sdf.parse(first.getCreatedOn()).compareTo(
								sdf.parse(second.getCreatedOn()));
					} catch (ParseException e) {

						e.printStackTrace();
					}

					return compare;
				}
			});

		return listMessages;

	}

}
