/*
 * Holds the SQL that creates the one videoDownloadInfo table. The id primary key, downloadId and
 * status are INTEGER columns, and every other column, including timestamp and sizeInBytes, is
 * TEXT.
 */
package com.syrobex.allvideodownloader.db;

public class DbSchema {
    public static String CREATE_TABLE_SQL = "CREATE TABLE videoDownloadInfo(" +
            "id INTEGER PRIMARY KEY," +
            "downloadId INTEGER," +
            "status INTEGER," +
            "timestamp TEXT, " +
            "description TEXT, " +
            "localfilename TEXT, " +
            "localdownloadUri TEXT, " +
            "localfinalUri TEXT, " +
            "mediaproviderui TEXT, " +
            "mediatype TEXT, " +
            "reason TEXT, " +
            "sizeInBytes TEXT, " +
            "uri TEXT)";
}
