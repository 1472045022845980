package com.jaldevel.drive.httpdns;

import android.net.Uri;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;

/**
 * Each row caches one domain-to-ip result with its dns_type and cache_version, and every column is
 * NOT NULL. IPS is the URI the provider maps to this table.
 */
public interface HttpDNSIPContract {
    Column DOMAIN =
            new Column("domain").type(Type.TEXT)
                    .constraint(new NotNull());
    Column IP =
            new Column("ip").type(Type.TEXT)
                    .constraint(new NotNull());
    Column DNS_TYPE =
            new Column("dns_type").type(Type.INTEGER)
                    .constraint(new NotNull());
    /**
     * BIGINT so the version can hold a Java long.
     */
    Column CACHE_VERSION =
            new Column("cache_version").type(Type.BIGINT)
                    .constraint(new NotNull());

    Table ipTable = new Table("http_d_n_s_i_p").column(HttpDNSIPContract.DOMAIN)
            .column(HttpDNSIPContract.IP)
            .column(HttpDNSIPContract.DNS_TYPE)
            .column(HttpDNSIPContract.CACHE_VERSION);

    Uri IPS = Uri.parse("content://com.jaldevel.drive.httpdns/ips");
}
