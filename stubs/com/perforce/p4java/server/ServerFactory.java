// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.server;

import com.perforce.p4java.exception.P4JavaException;
import com.perforce.p4java.option.UsageOptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class ServerFactory {

    /** Server object for p4java://host:port, or p4javassl://host:port for TLS. */
    public static IOptionsServer getOptionsServer(String uri, Properties props,
            UsageOptions usageOptions) throws P4JavaException, URISyntaxException {
        URI parsed = new URI(uri);
        boolean ssl = "p4javassl".equals(parsed.getScheme());
        if (!ssl && !"p4java".equals(parsed.getScheme())) {
            throw new P4JavaException("Unknown protocol: " + uri);
        }
        return new IOptionsServer(parsed.getHost(), parsed.getPort(), ssl, props, usageOptions);
    }
}
