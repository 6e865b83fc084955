// Stand-in for the WireGuard backend (the real one needs a device and is not served).
package com.wireguard.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** A checked WireGuard config; nothing reads its values here, so only their presence is kept. */
public final class Config {
    private Config() {
    }

    /**
     * Reads the [Interface]/[Peer] text ("Key = Value" lines, '#' comments). Throws
     * IllegalArgumentException on a line outside a section, a line without '=', an unknown or
     * second [Interface] section, or a missing [Interface], [Peer], PrivateKey, PublicKey or Endpoint.
     */
    public static Config parse(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        Set<String> iface = null;
        List<Set<String>> peers = new ArrayList<>();
        Set<String> section = null;
        String line;
        for (int n = 1; (line = reader.readLine()) != null; n++) {
            int hash = line.indexOf('#');
            line = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (line.isEmpty()) continue;
            if (line.equalsIgnoreCase("[Interface]")) {
                if (iface != null) throw bad(n, "a second [Interface] section");
                section = iface = new HashSet<>();
            } else if (line.equalsIgnoreCase("[Peer]")) {
                section = new HashSet<>();
                peers.add(section);
            } else if (line.startsWith("[")) {
                throw bad(n, "unknown section " + line);
            } else if (section == null) {
                throw bad(n, "a line outside a section");
            } else {
                int eq = line.indexOf('=');
                if (eq <= 0) throw bad(n, "not a \"Key = Value\" line");
                // Only keys with a value count as present.
                if (!line.substring(eq + 1).trim().isEmpty()) {
                    section.add(line.substring(0, eq).trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        if (iface == null) throw new IllegalArgumentException("Config has no [Interface] section");
        if (peers.isEmpty()) throw new IllegalArgumentException("Config has no [Peer] section");
        require(iface, "PrivateKey", "[Interface]");
        for (Set<String> peer : peers) {
            require(peer, "PublicKey", "[Peer]");
            require(peer, "Endpoint", "[Peer]");
        }
        return new Config();
    }

    private static IllegalArgumentException bad(int lineNumber, String what) {
        return new IllegalArgumentException("Config line " + lineNumber + ": " + what);
    }

    private static void require(Set<String> section, String key, String name) {
        if (!section.contains(key.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Config " + name + " section has no " + key);
        }
    }
}
