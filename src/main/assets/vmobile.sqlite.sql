-- Schema of vmobile.sqlite, the chat's local database that ChatDBHelper copies from the assets
-- on first use: one row per message of a room. Id is the server's id, or a negative local id
-- while a message the user wrote is not accepted yet; SentOn is null while it is unsent.
-- Rebuild the asset with: sqlite3 vmobile.sqlite < vmobile.sqlite.sql
PRAGMA user_version = 3;
CREATE TABLE ChatMessage (
    Id INTEGER,
    RoomId INTEGER,
    Message TEXT,
    Type TEXT,
    Name TEXT,
    CreatedOn TEXT,
    CreatedBy TEXT,
    SentOn TEXT
);
