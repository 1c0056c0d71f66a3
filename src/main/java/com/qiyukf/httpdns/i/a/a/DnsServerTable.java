/*
 * Stores one record per network type in the dns_server SQLite table through a single shared
 * instance. The static createTable and dropTable take the database as an argument. The instance
 * methods use the handle passed to setDatabase and return quietly, or return null, while that
 * handle is unset or closed, so setDatabase must come first. createOrUpdate asks isExist whether a
 * row exists and then updates or inserts, and queryByNetworkType rebuilds a DnsServerRecord from
 * the columns. SQL errors are caught and logged rather than propagated.
 */
package com.qiyukf.httpdns.i.a.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.qiyukf.httpdns.h.IpStackType;
import com.qiyukf.httpdns.i.a.b.DnsServerRecord;
import com.qiyukf.httpdns.util.HttpDnsLog;

/**
 * DNS服务器下发表
 */
public final class DnsServerTable {

    private static DnsServerTable instance = new DnsServerTable();

    private SQLiteDatabase database;

    private DnsServerTable() {
    }

    public static DnsServerTable getInstance() {
        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (HttpDnsLog.logger.isEnabled()) {
            HttpDnsLog.logger.info("[DNSServerManager]createTable: dns_server");
        }
        try {
            // Column order matters because the INSERT in createOrUpdate binds values by position;
            // UNIQUE(network_type) keeps at most one row per network type, which the
            // update-or-insert choice relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS `dns_server` ("
                    + "`network_type` varchar(20),"
                    + "`network_environment` integer,"
                    + "`use_environment` integer,"
                    + "`content_json` text,"
                    + "`created_at` long, "
                    + "UNIQUE(network_type) );");
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSServerManager]createTable, error", e);
        }
    }

    private boolean isDatabaseOpen() {
        // True only for a non-null, open handle; every instance method checks this before touching
        // the database.
        return database != null && database.isOpen();
    }

    public static void dropTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (HttpDnsLog.logger.isEnabled()) {
            HttpDnsLog.logger.info("[DNSServerManager]dropTable: dns_server");
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS dns_server");
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSServerManager]dropTable, error: ", e);
        }
    }

    public final void setDatabase(SQLiteDatabase db) {
        this.database = db;
    }

    public final void createOrUpdate(DnsServerRecord dns) {
        if (!isDatabaseOpen()) {
            return;
        }
        if (dns == null) {
            return;
        }
        if (HttpDnsLog.logger.isEnabled()) {
            HttpDnsLog.logger.info("[DNSServerManager]createOrUpdate");
        }
        // isExist returns false on a query error as well as on no match, so an error here leads to
        // the INSERT branch, where any constraint violation is caught and logged.
        if (isExist(dns.getNetworkType())) {
            // The open check is repeated before each write because isExist ran a query in between.
            if (isDatabaseOpen()) {
                try {
                    // Rewrites the content and both environment values but leaves created_at as
                    // first inserted; environments are stored as the integers from getValue.
                    database.execSQL("UPDATE dns_server SET content_json = ? ,network_environment = ? ,use_environment = ? " + " WHERE network_type = ?",
                            new Object[]{dns.getContentJson(),
                                    dns.getEnvironment().getValue(),
                                    dns.getUseEnvironment().getValue(),
                                    dns.getNetworkType(),
                            });
                } catch (Throwable throwable) {
                    HttpDnsLog.logger.error("[DNSServerDatabaseManager]save error: ", throwable);
                }
            }
        } else {
            if (isDatabaseOpen()) {
                try {
                    // Values are bound positionally, so their order must match the columns
                    // declared in createTable: network_type, network_environment, use_environment,
                    // content_json, created_at.
                    database.execSQL("INSERT INTO dns_server VALUES(?, ?, ?, ?, ?)",
                            new Object[]{dns.getNetworkType(),
                                    dns.getEnvironment().getValue(),
                                    dns.getUseEnvironment().getValue(),
                                    dns.getContentJson(),
                                    dns.getCreatedAt()
                            });
                    if (HttpDnsLog.logger.isEnabled()) {
                        HttpDnsLog.logger.info("[DNSServerManager]create");
                    }
                } catch (Throwable throwable) {
                    HttpDnsLog.logger.error("[DNSServerDatabaseManager]save error: " + throwable.getMessage());
                }
            }
        }
    }

    /**
     * 清空DNS服务器下发表
     */
    public final void clearTable() {
        if (!isDatabaseOpen()) {
            return;
        }
        if (HttpDnsLog.logger.isEnabled()) {
            HttpDnsLog.logger.info("[DNSServerManager]clearTable: dns_server");
        }
        try {
            database.execSQL("DELETE FROM dns_server");
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSServerManager]clearTable, error: ", e);
        }
    }

    /**
     * Returns true once the query yields at least one row; a closed database or a failed query
     * gives false.
     */
    private boolean isExist(String networkType) {
        if (!isDatabaseOpen()) {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = database.rawQuery("SELECT * FROM dns_server where network_type= ? ", new String[]{networkType});
            if (cursor.moveToFirst()) {
                result = true;
            }
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSServerManager]isExist, error: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Nullable
    public final DnsServerRecord queryByNetworkType(String networkType) {
        if (!isDatabaseOpen()) {
            return null;
        }
        Cursor cursor = null;
        DnsServerRecord dnsItem = null;
        try {
            // With network_type unique the loop sees at most one row; if none matches, dnsItem
            // stays null and null is returned.
            cursor = database.rawQuery("SELECT * FROM dns_server WHERE network_type = ?", new String[]{networkType});
            while (cursor.moveToNext()) {
                dnsItem = new DnsServerRecord();
                dnsItem.setNetworkType(cursor.getString(cursor.getColumnIndex("network_type")));
                dnsItem.setContentJson(cursor.getString(cursor.getColumnIndex("content_json")));
                // Integer environment columns are turned back into IpStackType values through
                // fromValue, mirroring the getValue calls used when writing.
                dnsItem.setEnvironment(IpStackType.fromValue(cursor.getInt(cursor.getColumnIndex("network_environment"))));
                dnsItem.setUseEnvironment(IpStackType.fromValue(cursor.getInt(cursor.getColumnIndex("use_environment"))));
                dnsItem.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
            }
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSServerDatabaseManager]queryAll, error: ", e);
            // A read failure returns null, the same result as a missing row, so callers cannot
            // tell the two apart.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dnsItem;
    }
}
