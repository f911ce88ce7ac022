// Stand-in for the Firebase client (com.firebase.client 2.x). Firebase's hosted database and its password
// sign-in can't be reached here, so each host's JSON tree is kept in memory for the process, objects go in and
// out through jackson-databind, and accounts are held in memory. Callbacks are posted to the main looper, as
// the Android client does.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public class Firebase {

    public interface CompletionListener {
        void onComplete(FirebaseError firebaseError, Firebase firebase);
    }

    public interface ResultHandler {
        void onSuccess();

        void onError(FirebaseError firebaseError);
    }

    public interface ValueResultHandler<T> {
        void onSuccess(T result);

        void onError(FirebaseError firebaseError);
    }

    public interface AuthResultHandler {
        void onAuthenticated(AuthData authData);

        void onAuthenticationError(FirebaseError firebaseError);
    }

    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Map<String, Object> TREES = new HashMap<String, Object>();
    private static final List<Firebase> LISTENED = new ArrayList<Firebase>();
    private static final Map<String, String[]> ACCOUNTS = new HashMap<String, String[]>(); // email: uid, password, temporary
    private static final Config CONFIG = new Config();
    private static long pushCount;
    private static Context androidContext;
    // Writes made inside a transaction's handler reach the database after the transaction's own
    private static List<Runnable> deferred;

    private final String repo;
    private final List<String> path;
    private ValueEventListener listener;
    private boolean once;

    public Firebase(String url) {
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        repo = slash < 0 ? url : url.substring(0, slash);
        path = slash < 0 ? new ArrayList<String>() : split(url.substring(slash));
    }

    private Firebase(String repo, List<String> path) {
        this.repo = repo;
        this.path = path;
    }

    private static List<String> split(String path) {
        List<String> keys = new ArrayList<String>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    // A new application is a new process: the listeners of the one before are gone
    public static synchronized void setAndroidContext(Context context) {
        // Clearing the listeners is this stub's own behaviour; Firebase's setAndroidContext only
        // stores the context.
        if (context != androidContext) {
            LISTENED.clear();
            androidContext = context;
        }
    }

    public static Config getDefaultConfig() {
        return CONFIG;
    }

    public Firebase child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        childPath.addAll(split(pathString));
        return new Firebase(repo, childPath);
    }

    public Firebase push() {
        synchronized (Firebase.class) {
            // Keys here are "-", thirteen digits of milliseconds and a six-digit counter, not
            // Firebase's 20-character push IDs; they still sort by time within one process.
            return child(String.format("-%013d%06d", System.currentTimeMillis(), pushCount++));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public String getRepo() {
        return repo;
    }

    public String getPath() {
        return "/" + String.join("/", path);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, final CompletionListener completionListener) {
        Map<List<String>, Object> changes = new HashMap<List<String>, Object>();
        changes.put(path, value);
        write(repo, changes);
        if (completionListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The error passed here is null, unlike Firebase, which reports a failed write
                    // such as one refused by security rules.
                    completionListener.onComplete(null, Firebase.this);
                }
            });
        }
    }

    public void updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> changes = new HashMap<List<String>, Object>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            changes.put(child(child.getKey()).path, child.getValue());
        }
        write(repo, changes);
    }

    public ValueEventListener addValueEventListener(ValueEventListener valueEventListener) {
        listen(valueEventListener, false);
        return valueEventListener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener valueEventListener) {
        listen(valueEventListener, true);
    }

    public void removeEventListener(ValueEventListener valueEventListener) {
        synchronized (Firebase.class) {
            for (Firebase listened : new ArrayList<Firebase>(LISTENED)) {
                if (listened.listener == valueEventListener && listened.repo.equals(repo) && listened.path.equals(path)) {
                    LISTENED.remove(listened);
                }
            }
        }
    }

    /**
     * Runs the handler once and never reads fireLocalEvents, unlike Firebase, which may rerun
     * doTransaction after a conflict and uses that flag to decide whether intermediate states fire
     * local events.
     */
    public void runTransaction(final Transaction.Handler handler, boolean fireLocalEvents) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (Firebase.class) {
                    deferred = new ArrayList<Runnable>();
                }
                Transaction.Result result = handler.doTransaction(new MutableData(read(repo, path)));
                List<Runnable> writesInHandler;
                synchronized (Firebase.class) {
                    writesInHandler = deferred;
                    deferred = null;
                }
                if (result.success) {
                    Map<List<String>, Object> changes = new HashMap<List<String>, Object>();
                    changes.put(path, result.data.getValue());
                    write(repo, changes);
                }
                for (Runnable write : writesInHandler) {
                    write.run();
                }
                handler.onComplete(null, result.success, new DataSnapshot(getKey(), read(repo, path)));
            }
        });
    }

    /*
     * Password sign-in
     */
    public void createUser(final String email, final String password, final ValueResultHandler<Map<String, Object>> handler) {
        post(new Runnable() {
            @Override
            public void run() {
                String uid = UUID.randomUUID().toString();
                synchronized (Firebase.class) {
                    // The email's form is not checked here, unlike Firebase, which rejects an
                    // invalid email address.
                    if (ACCOUNTS.containsKey(email)) {
                        handler.onError(new FirebaseError(-18, "The specified email address is already in use."));
                        return;
                    }
                    ACCOUNTS.put(email, new String[]{uid, password, "false"});
                }
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("uid", uid);
                handler.onSuccess(result);
            }
        });
    }

    public void authWithPassword(final String email, final String password, final AuthResultHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                FirebaseError error = checkPassword(email, password);
                if (error != null) {
                    handler.onAuthenticationError(error);
                    return;
                }
                String[] account = ACCOUNTS.get(email);
                Map<String, Object> providerData = new HashMap<String, Object>();
                providerData.put("email", email);
                providerData.put("isTemporaryPassword", Boolean.valueOf(account[2]));
                handler.onAuthenticated(new AuthData(account[0], providerData));
            }
        });
    }

    /*
     * Sets a temporary password; the mail that would carry it is written to the log under the tag "Firebase".
     */
    public void resetPassword(final String email, final ResultHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                String[] account = ACCOUNTS.get(email);
                if (account == null) {
                    handler.onError(new FirebaseError(-17, "The specified user does not exist."));
                    return;
                }
                account[1] = UUID.randomUUID().toString().substring(0, 8);
                account[2] = "true";
                Log.i("Firebase", "Password reset mail to " + email + ", temporary password: " + account[1]);
                handler.onSuccess();
            }
        });
    }

    public void changePassword(final String email, final String oldPassword, final String newPassword, final ResultHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                FirebaseError error = checkPassword(email, oldPassword);
                if (error != null) {
                    handler.onError(error);
                    return;
                }
                ACCOUNTS.put(email, new String[]{ACCOUNTS.get(email)[0], newPassword, "false"});
                handler.onSuccess();
            }
        });
    }

    private static FirebaseError checkPassword(String email, String password) {
        String[] account = ACCOUNTS.get(email);
        if (account == null) {
            return new FirebaseError(-17, "The specified user does not exist.");
        }
        return account[1].equals(password) ? null : new FirebaseError(-16, "The specified password is incorrect.");
    }

    /*
     * The in-memory tree
     */
    private void listen(ValueEventListener valueEventListener, boolean once) {
        final Firebase listened = new Firebase(repo, path);
        listened.listener = valueEventListener;
        listened.once = once;
        synchronized (Firebase.class) {
            LISTENED.add(listened);
        }
        fire(listened, read(repo, path));
    }

    private static void fire(final Firebase listened, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (Firebase.class) {
                    if (!LISTENED.contains(listened)) {
                        return;
                    }
                    if (listened.once) {
                        LISTENED.remove(listened);
                    }
                }
                listened.listener.onDataChange(new DataSnapshot(listened.getKey(), value));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // A copy of the value at the path, with maps keyed 0..n-1 given back as lists, as Firebase does
    static synchronized Object read(String repo, List<String> path) {
        // Reads as connected on every read, unlike Firebase, where .info/connected follows the
        // real connection; a listener on it gets true once.
        if (path.size() == 2 && path.get(0).equals(".info") && path.get(1).equals("connected")) {
            return true;
        }
        Object node = TREES.get(repo);
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return export(node);
    }

    private static Object export(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        boolean isList = true;
        // Only maps keyed exactly 0..n-1 become lists here. Firebase also turns a map into a list
        // when all its keys are integers that fill more than half of 0..max, with null in the
        // gaps.
        for (int i = 0; i < map.size(); i++) {
            isList &= map.containsKey(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < map.size(); i++) {
                list.add(export(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), export(entry.getValue()));
        }
        return copy;
    }

    // Plain JSON values: maps (lists become maps keyed by index), strings, booleans, longs and doubles; empty is null
    private static Object normalize(Object value) {
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                map.put(String.valueOf(i), ((List<?>) value).get(i));
            }
            value = map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    // Applies the changes, then tells each listener whose value they changed
    private static synchronized void write(final String repo, final Map<List<String>, Object> changes) {
        if (deferred != null) {
            deferred.add(new Runnable() {
                @Override
                public void run() {
                    write(repo, changes);
                }
            });
            return;
        }
        Map<Firebase, Object> before = new LinkedHashMap<Firebase, Object>();
        for (Firebase listened : LISTENED) {
            for (List<String> changed : changes.keySet()) {
                if (listened.repo.equals(repo) && (isPrefix(listened.path, changed) || isPrefix(changed, listened.path))) {
                    before.put(listened, read(repo, listened.path));
                    break;
                }
            }
        }
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            TREES.put(repo, put(TREES.get(repo), change.getKey(), 0, normalize(MAPPER.convertValue(change.getValue(), Object.class))));
        }
        for (Map.Entry<Firebase, Object> listened : before.entrySet()) {
            Object after = read(repo, listened.getKey().path);
            if (!Objects.equals(listened.getValue(), after)) {
                fire(listened.getKey(), after);
            }
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }
}
