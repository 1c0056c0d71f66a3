/*
 * Holds the schema for the deprecated dns_cache_item table behind a single eagerly created
 * instance. createTable and dropTable are static and take the database as an argument. Both return
 * at once on a null handle, and both log SQL errors instead of rethrowing them. setDatabase stores
 * a handle on the shared instance.
 */
package com.qiyukf.httpdns.i.a.a;

import android.database.sqlite.SQLiteDatabase;

import com.qiyukf.httpdns.util.HttpDnsLog;

/**
 * DNS解析记录表
 */
@Deprecated
public final class DnsCacheItemTable {

    private static DnsCacheItemTable instance = new DnsCacheItemTable();

    private SQLiteDatabase database;

    private DnsCacheItemTable() {
    }

    public static DnsCacheItemTable getInstance() {
        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (HttpDnsLog.logger.isEnabled()) {
            HttpDnsLog.logger.info("[DNSCacheItemManager]createTable: dns_cache_item");
        }
        try {
            // IF NOT EXISTS makes repeated calls harmless, and the UNIQUE clause allows at most
            // one row for each combination of config_id, host and network_type.
            db.execSQL("CREATE TABLE IF NOT EXISTS `dns_cache_item` ("
                    + "`config_id` text,"
                    + "`host` varchar(20),"
                    + "`network_type` varchar(20),"
                    + "`content_json` text,"
                    + "`created_at` long, "
                    + "UNIQUE(config_id, host, network_type) );");
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSCacheItemManager]createTable, error: ", e);
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (HttpDnsLog.logger.isEnabled()) {
            HttpDnsLog.logger.info("[DNSCacheItemManager]dropTable: dns_cache_item");
        }
        try {
            db.execSQL("DROP TABLE IF EXISTS dns_cache_item");
        } catch (Throwable e) {
            HttpDnsLog.logger.error("[DNSCacheItemManager]dropTable, error: ", e);
        }
    }

    public final void setDatabase(SQLiteDatabase db) {
        this.database = db;
    }

}
