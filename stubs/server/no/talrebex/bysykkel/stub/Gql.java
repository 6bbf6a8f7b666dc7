// Stand-in for the app's backend, which can't be had: a small GraphQL reader and executor that the
// stand-in server (BackendStub) uses to answer the documents the app sends.
package no.talrebex.bysykkel.stub;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses a GraphQL document (operations, fragments, fields, aliases, arguments, inline fragments,
 * fragment spreads, variable defaults) and projects in-memory objects onto its selection sets.
 * Objects are maps that carry "__typename"; a value that is a {@link Computed} is worked out when
 * it is selected, with the field's arguments.
 */
final class Gql {

    /** A field whose value is computed on selection, from the field's (resolved) arguments. */
    interface Computed {
        Object get(Map<String, Object> args);
    }

    /** An error the server reports in the response's "errors" array, with its code. */
    static final class Error extends RuntimeException {
        final String code;

        Error(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One selection: a field (name set), a fragment spread (spread set) or an inline fragment. */
    static final class Sel {
        String alias, name, spread, on;
        Map<String, Object> args = Map.of();
        List<Sel> sub;
    }

    static final class Var {
        final String name;

        Var(String name) { this.name = name; }
    }

    static final class Op {
        String kind = "query", name;
        final Map<String, Object> defaults = new LinkedHashMap<>();
        List<Sel> sel;
    }

    /** Operations, and fragments (as selections with a type condition "on" and a selection set). */
    static final class Doc {
        final List<Op> ops = new ArrayList<>();
        final Map<String, Sel> frags = new LinkedHashMap<>();

        Op op(String name) {
            // When the document holds a single operation, it is returned whatever name is asked
            // for. A null name with several operations gives the first one. A GraphQL server that
            // follows the specification reports an error in both cases.
            for (Op op : ops) if (ops.size() == 1 || name == null || name.equals(op.name)) return op;
            throw new Error("ERR_VALIDATION_FAILED", "Unknown operation named \"" + name + "\"");
        }
    }

    /** Abstract types the documents name in type conditions, with their object types. */
    private static final Map<String, Set<String>> ABSTRACT = Map.of(
            "Paginated", Set.of("PaginatedInvoices", "PaginatedOrders"),
            "PaymentIntentCharge", Set.of("ChargeCompleted", "ChargeCompletedSubscription",
                    "ConfirmationSessionStripe", "PaymentIntentError"),
            "Invoice", Set.of("InvoiceTrip", "InvoiceFine"),
            "PaymentDocument", Set.of("Order", "InvoiceTrip"));

    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private static final Set<String> warned = new HashSet<>();

    // ---- parsing ----

    private final String src;
    private int pos;

    private Gql(String src) { this.src = src; }

    static Doc parse(String text) {
        Gql p = new Gql(text);
        Doc doc = new Doc();
        while (p.peek() != null) {
            if (p.skip("fragment")) {
                String name = p.next();
                p.expect("on");
                Sel f = new Sel();
                f.on = p.next();
                p.directives();
                f.sub = p.selectionSet();
                doc.frags.put(name, f);
                continue;
            }
            Op op = new Op();
            if (!p.at("{")) {
                op.kind = p.next();
                if (!p.at("(") && !p.at("{") && !p.at("@")) op.name = p.next();
                if (p.skip("(")) {
                    while (!p.skip(")")) {
                        p.expect("$");
                        String var = p.next();
                        p.expect(":");
                        p.type();
                        if (p.skip("=")) op.defaults.put(var, p.value());
                        p.directives();
                    }
                }
                p.directives();
            }
            op.sel = p.selectionSet();
            doc.ops.add(op);
        }
        return doc;
    }

    private List<Sel> selectionSet() {
        expect("{");
        List<Sel> list = new ArrayList<>();
        while (!skip("}")) {
            Sel s = new Sel();
            if (skip("...")) {
                if (skip("on")) s.on = next();
                else if (!at("{") && !at("@")) s.spread = next();
                directives();
                if (s.spread == null) s.sub = selectionSet();
            } else {
                s.name = next();
                if (skip(":")) {
                    s.alias = s.name;
                    s.name = next();
                }
                if (at("(")) s.args = arguments();
                directives();
                if (at("{")) s.sub = selectionSet();
            }
            list.add(s);
        }
        return list;
    }

    private Map<String, Object> arguments() {
        expect("(");
        Map<String, Object> args = new LinkedHashMap<>();
        while (!skip(")")) {
            String name = next();
            expect(":");
            args.put(name, value());
        }
        return args;
    }

    private void directives() {
        while (skip("@")) {
            next();
            if (at("(")) arguments();
        }
    }

    private void type() {
        if (skip("[")) {
            type();
            expect("]");
        } else {
            next();
        }
        skip("!");
    }

    private Object value() {
        String t = next();
        if (t.equals("$")) return new Var(next());
        if (t.equals("[")) {
            List<Object> list = new ArrayList<>();
            while (!skip("]")) list.add(value());
            return list;
        }
        if (t.equals("{")) {
            Map<String, Object> map = new LinkedHashMap<>();
            while (!skip("}")) {
                String k = next();
                expect(":");
                map.put(k, value());
            }
            return map;
        }
        if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
        if (t.equals("null")) return null;
        if (t.startsWith("\"")) return t.substring(1);
        if (t.matches("-?\\d+")) return Integer.valueOf(t);
        if (t.matches("-?[\\d.eE+-]+")) return Double.valueOf(t);
        return t; // an enum value
    }

    private void expect(String t) {
        if (!t.equals(next())) throw new Error("ERR_VALIDATION_FAILED", "Syntax error: expected " + t + " near offset " + pos);
    }

    private boolean at(String t) { return t.equals(peek()); }

    private boolean skip(String t) {
        if (!at(t)) return false;
        next();
        return true;
    }

    private String peek() {
        int save = pos;
        String t = next();
        pos = save;
        return t;
    }

    /** Next token: a name, number, punctuator, "..." or a string (returned with a leading quote). */
    private String next() {
        while (pos < src.length() && (Character.isWhitespace(src.charAt(pos)) || src.charAt(pos) == ','
                || src.charAt(pos) == '#')) {
            if (src.charAt(pos) == '#') while (pos < src.length() && src.charAt(pos) != '\n') pos++;
            else pos++;
        }
        if (pos >= src.length()) return null;
        char c = src.charAt(pos);
        int start = pos;
        if (src.startsWith("...", pos)) {
            pos += 3;
            return "...";
        }
        if ("{}()[]:!$=@".indexOf(c) >= 0) {
            pos++;
            return String.valueOf(c);
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder("\"");
            for (pos++; src.charAt(pos) != '"'; pos++) {
                char d = src.charAt(pos);
                if (d != '\\') {
                    sb.append(d);
                } else if (src.charAt(++pos) == 'u') {
                    sb.append((char) Integer.parseInt(src.substring(pos + 1, pos + 5), 16));
                    pos += 4;
                } else {
                    char e = src.charAt(pos);
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                }
            }
            pos++;
            return sb.toString();
        }
        boolean name = Character.isLetter(c) || c == '_';
        while (pos < src.length() && (name ? Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_'
                : Character.isDigit(src.charAt(pos)) || "-.+eE".indexOf(src.charAt(pos)) >= 0)) {
            pos++;
        }
        if (pos == start) throw new Error("ERR_VALIDATION_FAILED", "Syntax error near offset " + pos);
        return src.substring(start, pos);
    }

    // ---- execution ----

    /** Replaces variable references in an argument value by the variables' values. */
    static Object resolveArg(Object v, Map<String, Object> vars) {
        if (v instanceof Var) return vars.get(((Var) v).name);
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(resolveArg(o, vars));
            return out;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), resolveArg(e.getValue(), vars));
            return out;
        }
        return v;
    }

    static Map<String, Object> args(Sel s, Map<String, Object> vars) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : s.args.entrySet()) out.put(e.getKey(), resolveArg(e.getValue(), vars));
        return out;
    }

    /** Projects a value (object, list or scalar) onto a selection set. */
    static Object project(Object value, List<Sel> sel, Doc doc, Map<String, Object> vars) {
        if (value == null) return null;
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(project(o, sel, doc, vars));
            return out;
        }
        if (sel == null) return scalar(value);
        if (!(value instanceof Map)) throw new Error("ERR_GENERIC", "Selection set on a scalar value");
        Map<String, Object> out = new LinkedHashMap<>();
        collect((Map<?, ?>) value, sel, doc, vars, out);
        return out;
    }

    private static void collect(Map<?, ?> obj, List<Sel> sel, Doc doc, Map<String, Object> vars, Map<String, Object> out) {
        String typename = (String) obj.get("__typename");
        for (Sel s : sel) {
            if (s.spread != null) {
                Sel f = doc.frags.get(s.spread);
                if (f == null) throw new Error("ERR_VALIDATION_FAILED", "Unknown fragment \"" + s.spread + "\"");
                if (matches(f.on, typename)) collect(obj, f.sub, doc, vars, out);
            } else if (s.name == null) {
                if (s.on == null || matches(s.on, typename)) collect(obj, s.sub, doc, vars, out);
            } else {
                Object v;
                if (!obj.containsKey(s.name) && !s.name.equals("__typename")) {
                    if (warned.add(typename + "." + s.name)) {
                        System.err.println("[server stub] no field " + typename + "." + s.name + ", answering null");
                    }
                    v = null;
                } else {
                    v = obj.get(s.name);
                }
                if (v instanceof Computed) v = ((Computed) v).get(args(s, vars));
                Object projected = project(v, s.sub, doc, vars);
                String key = s.alias != null ? s.alias : s.name;
                out.put(key, merge(out.get(key), projected));
            }
        }
    }

    /** The same field selected twice (e.g. through two fragments) gets the union of both selections. */
    @SuppressWarnings("unchecked")
    private static Object merge(Object a, Object b) {
        if (a instanceof Map && b instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) a);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) b).entrySet()) m.put(e.getKey(), merge(m.get(e.getKey()), e.getValue()));
            return m;
        }
        if (a instanceof List && b instanceof List && ((List<?>) a).size() == ((List<?>) b).size()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((List<?>) a).size(); i++) l.add(merge(((List<?>) a).get(i), ((List<?>) b).get(i)));
            return l;
        }
        return b;
    }

    private static boolean matches(String condition, String typename) {
        return condition.equals(typename) || ABSTRACT.getOrDefault(condition, Set.of()).contains(typename);
    }

    private static Object scalar(Object v) { return v instanceof Instant ? ISO.format((Instant) v) : v; }
}
