package com.belvelio.soulcore.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.nbt.NbtCompound;
import net.minecraft.util.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SoulID — an immutable identifier for SoulCore registry entries.
 * <p>
 * This class is similar to Minecraft's {@code Identifier} but is intentionally tailored
 * for SoulCore content (damage types, stats, status effects).
 *
 * It provides:
 *  - Immutable identifier (namespace:path)
 *  - Optional default namespace ("soul") when passing a single string like "core/ember_lash"
 *  - Interning (canonicalization) so equal IDs share the same instance for memory efficiency
 *  - Conversion to/from Minecraft {@code Identifier}
 *  - Strict validation and normalization (lowercase, control characters removed)
 *  - Hierarchy-friendly helpers (child(), parent(), resolve()) for SoulCore's slash-path grammar
 *  - NBT read/write helpers for persistence on mobs and items
 *
 * ---
 * <p>String format:
 * <pre>
 *             {@code   namespace:path[/segment...]}
 * </pre>
 * Examples:
 * <pre>
 *   soul:core/ember_lash
 *   soul:stats/max_health
 *   soul:effects/ember_burn
 *   myladdon:illusion/feint
 * </pre>
 *
 * Allowed characters (namespace): [a-z0-9_.-]
 * Allowed characters (path):      [a-z0-9_./-]
 *
 * Notes:
 *  - When constructing via {@link #of(String)} without a ':', the default namespace is assumed.
 *  - Path segments are separated by '/', and '.' / '..' segments can be resolved where safe.
 *  - Instances are interned; use {@link #of(String, String)} to obtain the canonical instance.
 */
public final class SoulID implements Comparable<SoulID> {

    // ------------------------------------------------------------------------
    // Constants & patterns
    // ------------------------------------------------------------------------

    /**
     * Default namespace for SoulCore built-ins (e.g., "soul:core/...").
     */
    public static final String DEFAULT_NAMESPACE = "soul";

    /**
     * Regex patterns used during validation.
     * These are intentionally conservative to ensure compatibility across platforms/filesystems.
     */
    private static final Pattern NAMESPACE_RX = Pattern.compile("[a-z0-9_.-]{1,64}");
    /**
     * Neither pattern admits ':', so toString() output splits back at the first colon without
     * ambiguity. The 1-64 and 1-256 length bounds also reject empty parts.
     */
    private static final Pattern PATH_RX = Pattern.compile("[a-z0-9_./-]{1,256}");

    // ------------------------------------------------------------------------
    // Interning pool
    // ------------------------------------------------------------------------

    /**
     * Canonicalized instances; guarantees equal IDs share the same instance
     * (reduces memory and speeds up equality checks).
     */
    private static final ConcurrentHashMap<String, SoulID> POOL = new ConcurrentHashMap<>(8192);

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    private final String namespace;
    private final String path;

    // Cached hash to accelerate maps/sets and container operations.
    private final int hash;

    // ------------------------------------------------------------------------
    // Constructors & factories
    // ------------------------------------------------------------------------

    private SoulID(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
        // Caching is possible because both fields are final. equals compares the same two fields,
        // which keeps hash and equality consistent.
        this.hash = Objects.hash(namespace, path);
    }

    /**
     * Create (or get) a canonical SoulID for the provided parts.
     *
     * @param namespace optional; null/blank uses {@link #DEFAULT_NAMESPACE}
     * @param path      required; slash-separated path. Normalized to lowercase, '\\'→'/', control chars removed.
     * @return canonical SoulID
     * @throws IllegalArgumentException if parts fail validation after normalization
     */
    public static @NotNull SoulID of(@Nullable String namespace, @NotNull String path) {
        // Namespace and path are normalized separately, then validated together. Nothing is added
        // to the pool if validation throws.
        String ns = normalizeNamespace(namespace);
        String p = normalizePath(path);
        validate(ns, p);
        return intern(ns, p);
    }

    /**
     * Parse a SoulID from a single string.
     * Accepted patterns:
     * - "namespace:path/...", e.g., "core:abilities/ember_lash"
     * - "path/...", e.g., "abilities/ember_lash" → assumes DEFAULT_NAMESPACE
     *
     * @throws IllegalArgumentException on invalid input
     */
    public static @NotNull SoulID of(@NotNull String raw) {
        Objects.requireNonNull(raw, "raw");
        // Only the first colon splits, so "a:b:c" gives path "b:c", which fails validation. ":x"
        // gives a blank namespace, which falls back to "soul". Parts are trimmed later, so " soul
        // : x " becomes soul:x.
        int colon = raw.indexOf(':');
        if (colon >= 0) {
            String ns = raw.substring(0, colon);
            String p = raw.substring(colon + 1);
            return of(ns, p);
        } else {
            return of(DEFAULT_NAMESPACE, raw);
        }
    }

    /**
     * Safe factory. Returns Optional.empty() if invalid rather than throwing.
     */
    public static @NotNull Optional<SoulID> tryOf(@Nullable String namespace, @NotNull String path) {
        // Only IllegalArgumentException becomes empty. A null path still throws
        // NullPointerException from normalizePath.
        try {
            return Optional.of(of(namespace, path));
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }

    public static @NotNull Optional<SoulID> tryOf(@NotNull String raw) {
        // A null raw throws NullPointerException rather than returning empty.
        try {
            return Optional.of(of(raw));
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }

    /**
     * Convert from Minecraft Identifier.
     * Namespace & path are split; path may contain '/' segments.
     */
    public static @NotNull SoulID fromMc(@NotNull Identifier id) {
        // The parts go through the same normalization and validation as of(), so a failure throws
        // IllegalArgumentException.
        return of(id.getNamespace(), id.getPath());
    }

    /**
     * Convert to Minecraft Identifier (for vanilla registries/gameplay systems).
     */
    public @NotNull Identifier toMc() {
        return new Identifier(namespace, path);
    }

    // ------------------------------------------------------------------------
    // Accessors & derived helpers
    // ------------------------------------------------------------------------

    public @NotNull String namespace() {
        return namespace;
    }

    public @NotNull String path() {
        return path;
    }

    /**
     * Whether this id uses the default SoulCore namespace ("soul").
     */
    public boolean isDefaultNamespace() {
        return DEFAULT_NAMESPACE.equals(namespace);
    }

    /**
     * Returns a new SoulID with a different namespace (path preserved).
     */
    public @NotNull SoulID withNamespace(String newNs) {
        // A null or blank newNs gives the default namespace.
        return of(newNs, path);
    }

    /**
     * Returns a child SoulID by appending a single segment.
     * Example: base "abilities", child("ember_lash") → "abilities/ember_lash"
     */
    public @NotNull SoulID child(String segment) {
        // The segment is normalized and must be one non-empty segment. '.' and '..' pass and are
        // appended literally rather than resolved.
        String seg = normalizeSegment(segment);
        String newPath = path.isEmpty() ? seg : path + "/" + seg;
        return of(namespace, newPath);
    }

    /**
     * Returns a new SoulID with the last path segment removed (if present).
     * If there are no slashes, returns empty.
     */
    public @NotNull Optional<SoulID> parent() {
        int slash = path.lastIndexOf('/');
        if (slash < 0) return Optional.empty();
        String p = path.substring(0, slash);
        if (p.isEmpty()) return Optional.empty();
        return Optional.of(of(namespace, p));
    }

    /**
     * Resolve a relative path like "parent/other" or "./child" or "../sibling".
     * Supports "." and ".." segments; ".." at the root is ignored. Throws if the result is not a valid path.
     */
    public @NotNull SoulID resolve(String relative) {
        // A leading '/' in relative does not mean absolute. It produces an empty segment, which is
        // kept and then rejected by validation.
        String rel = normalizePath(relative);
        // Merge segments with rules for '.' and '..'
        String[] base = path.isEmpty() ? new String[0] : path.split("/");
        String[] add = rel.isEmpty() ? new String[0] : rel.split("/");

        Deque<String> out = new ArrayDeque<>(base.length + add.length);
        // seed with base
        for (String s : base) if (!s.isEmpty()) out.addLast(s);

        for (String s : add) {
            if (s.equals(".")) {
                continue; // no-op
            } else if (s.equals("..")) {
                // For example, "core/test".resolve("../../../b") pops twice, ignores the third
                // "..", and gives "b". Resolving to nothing, as in "a".resolve(".."), leaves an
                // empty path, which throws.
                if (!out.isEmpty()) out.removeLast(); // pop one level
                // if empty, stay at root
            } else {
                out.addLast(s);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String s : out) {
            if (!sb.isEmpty()) sb.append('/');
            sb.append(s);
        }
        // Validation runs on the merged result, so bad segments from relative throw here.
        return of(namespace, sb.toString());
    }

    // ------------------------------------------------------------------------
    // NBT helpers for entity/item data
    // ------------------------------------------------------------------------

    /**
     * Key used at the root of your mob NBT to persist a SoulID string, e.g.:
     *
     * {@code
     *   NbtCompound root = ...;
     *   SoulID templateId = SoulID.of("soul:core/brawler");
     *   templateId.writeToNbt(root);
     * }
     */
    public static final String NBT_KEY = "soul_id";

    /**
     * Write this SoulID to NBT under {@link #NBT_KEY}.
     */
    public void writeToNbt(NbtCompound tag) {
        tag.putString(NBT_KEY, this.toString());
    }

    /**
     * Read a SoulID from NBT (key {@link #NBT_KEY}), or null if missing/invalid.
     */
    public static @Nullable SoulID readFromNbt(@Nullable NbtCompound tag) {
        if (tag == null) return null;
        if (!tag.contains(NBT_KEY)) return null;
        return tryOf(tag.getString(NBT_KEY)).orElse(null);
    }

    // ------------------------------------------------------------------------
    // JSON helpers (if you store calibration/templates in JSON)
    // ------------------------------------------------------------------------

    // Using plain strings in your JSON is best:
    // "template": "soul:core/brawler" and you deserialize via SoulID.of(str).
    // Provide a few helpers for clarity.

    public @NotNull String toJsonString() {
        return this.toString();
    }

    public static @NotNull Optional<SoulID> fromJsonString(@Nullable String s) {
        return (s == null) ? Optional.empty() : tryOf(s);
    }

    // ------------------------------------------------------------------------
    // equals/hashCode/compareTo/toString
    // ------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SoulID other)) return false;
        // Interning would make identity enough for pooled instances, but comparing fields keeps
        // equals correct without relying on that.
        return namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public int compareTo(@NotNull SoulID o) {
        // Ordering is by namespace first, then path, using String.compareTo. It returns 0 exactly
        // when equals is true.
        int c = namespace.compareTo(o.namespace);
        if (c != 0) return c;
        return path.compareTo(o.path);
    }

    @Override
    public String toString() {
        // of(String) parses this format back. It is the NBT and JSON form and matches the pool
        // key.
        return namespace + ":" + path;
    }

    // ------------------------------------------------------------------------
    // Internal: interning, normalization, validation
    // ------------------------------------------------------------------------

    private static @NotNull SoulID intern(String ns, String p) {
        String key = ns + ":" + p;
        // computeIfAbsent is atomic, so concurrent calls for the same id get one shared instance.
        // Entries are never removed, so every distinct id ever parsed, including ids read from
        // NBT, stays in the pool.
        return POOL.computeIfAbsent(key, k -> new SoulID(ns, p));
    }

    private static void validate(String ns, String p) {
        if (!NAMESPACE_RX.matcher(ns).matches()) {
            throw new IllegalArgumentException("Invalid namespace: " + ns);
        }
        // '.' and '..' segments pass every check here and stay literal in the id. Only resolve()
        // collapses them.
        if (!PATH_RX.matcher(p).matches()) {
            throw new IllegalArgumentException("Invalid path: " + p);
        }
        // Disallow leading/trailing slashes and empty segments for cleanliness
        if (p.startsWith("/") || p.endsWith("/") || p.contains("//")) {
            throw new IllegalArgumentException("Invalid path slashes: " + p);
        }
    }

    private static String normalizeNamespace(@Nullable String ns) {
        // Blank means empty or whitespace-only. This is the only place a missing namespace falls
        // back to the default.
        String out = (ns == null || ns.isBlank()) ? DEFAULT_NAMESPACE : ns.trim();
        // Locale.ROOT makes case mapping independent of the default locale, so 'I' becomes 'i'
        // even under a Turkish locale. Control characters are not stripped from namespaces; the
        // pattern rejects them instead.
        return out.toLowerCase(Locale.ROOT);
    }

    private static String normalizePath(String p) {
        Objects.requireNonNull(p, "path");
        String out = p.trim();
        out = out.toLowerCase(Locale.ROOT);
        out = out.replace('\\', '/'); // allow Windows-style inputs
        // Non-ASCII characters become '?'; control characters are dropped
        byte[] bytes = out.getBytes(StandardCharsets.US_ASCII);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // The mask reads the byte as unsigned.
            char c = (char) (b & 0xff);
            // This drops 0x00-0x1F and 0x7F. Those characters are removed rather than rejected, so
            // "a\tb" becomes "ab".
            if (c >= ' ' && c != '\u007f') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String normalizeSegment(String segment) {
        String s = normalizePath(segment);
        // The check runs after normalization, so a backslash in the segment, which becomes '/', is
        // rejected as well.
        if (s.indexOf('/') >= 0) {
            throw new IllegalArgumentException("Segment must not contain '/': " + segment);
        }
        if (!PATH_RX.matcher(s).matches()) {
            throw new IllegalArgumentException("Invalid segment: " + segment);
        }
        return s;
    }

    // ------------------------------------------------------------------------
    // Convenience constructors (defaults)
    // ------------------------------------------------------------------------

    /** Shortcut for default namespace + path: id("core/brawler") → soul:core/brawler */
    public static @NotNull SoulID id(String path) {
        return of(DEFAULT_NAMESPACE, path);
    }

    /** Shortcut: id("myns", "abilities") → myns:abilities */
    public static @NotNull SoulID id(String namespace, String path) {
        return of(namespace, path);
    }

    // ------------------------------------------------------------------------
    // Static self-tests (optional; can be called in dev builds)
    // ------------------------------------------------------------------------

    /**
     * Lightweight sanity checks. Call from a dev-only main or unit test.
     */
    public static void selfTest() {
        SoulID a = of("soul:core/test");
        SoulID b = of("soul", "core/test");
        // assert statements run only when the JVM has assertions enabled; otherwise selfTest
        // checks nothing. Interning makes a and b the same instance.
        assert a == b; // interning
        assert a.equals(b);

        SoulID c = a.child("sub");
        assert c.toString().equals("soul:core/test/sub");

        // From "core/test/sub", ".." pops "sub" and then "x" is appended.
        SoulID d = c.resolve("../x");
        assert d.toString().equals("soul:core/test/x");

        NbtCompound nbt = new NbtCompound();
        a.writeToNbt(nbt);
        assert Objects.equals(readFromNbt(nbt), a);
    }
}
