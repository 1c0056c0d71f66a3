/*
 * Defines the SQLite database named DNS_CACHE, which holds the DNS cache item table and the DNS
 * server table. Android calls onCreate when the database is first opened and calls onUpgrade when
 * the stored version is older than DB_VERSION.
 */
package com.qiyukf.httpdns.i.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qiyukf.httpdns.i.a.a.DnsCacheItemTable;
import com.qiyukf.httpdns.i.a.a.DnsServerTable;

/**
 * Sqlite Helper类，负责创建和更新db
 */
public final class DnsCacheOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * both tables.
     */
    private static final int DB_VERSION = 1002;

    public DnsCacheOpenHelper(Context context) {
        super(context, "DNS_CACHE", null, DB_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        DnsCacheItemTable.createTable(db);

        DnsServerTable.createTable(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops and then recreates both tables, so all cached rows are discarded rather
        // than migrated.
        if (newVersion > oldVersion) {
            DnsCacheItemTable.dropTable(db);

            DnsServerTable.dropTable(db);

            DnsCacheItemTable.createTable(db);

            DnsServerTable.createTable(db);
        }
    }
}
