// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/** A user of the back end; logging in gives a fresh session token and makes it the current user. */
public class ParseUser extends ParseObject {
    /**
     * The log-in is held only in this static field, so it is lost when the process ends, unlike
     * the Parse SDK, which keeps the current user on disk across launches.
     */
    static ParseUser current;

    String password;
    String sessionToken;
    boolean isNew;

    public ParseUser() {
        super("_User");
    }

    public static ParseUser getCurrentUser() {
        return current;
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    boolean hasUnsavedSecret() {
        return password != null;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /** True when the last log-in created this user. */
    public boolean isNew() {
        return isNew;
    }

    public void signUp() throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            String name = getUsername();
            if (name == null || name.trim().isEmpty()) {
                throw new ParseException(ParseException.USERNAME_MISSING, "Username cannot be missing or blank");
            }
            if (password == null || password.isEmpty()) {
                throw new ParseException(ParseException.PASSWORD_MISSING, "Password cannot be missing or blank");
            }
            // Unlike the Parse SDK, which refuses to sign up a user that has already signed up,
            // this stub saves such a user again and logs it in.
            saveNow(false, new HashSet<>());
            becomeCurrent(this, true);
        }
    }

    public void signUpInBackground(SignUpCallback callback) {
        inBackground(() -> {
            signUp();
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    public static ParseUser logIn(String username, String password) throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            ParseBackEnd.Rec r = ParseBackEnd.user("username", username);
            if (r == null || r.password == null || !r.password.equals(password)) {
                throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.");
            }
            return becomeCurrent((ParseUser) ParseObject.fromBackEnd(r, Collections.emptySet()), false);
        }
    }

    public static void logInInBackground(String username, String password, LogInCallback callback) {
        inBackground(() -> logIn(username, password), callback == null ? null : callback::done);
    }

    /**
     * Logs in the user linked to this outside identity (authData "id"), creating that user the
     * first time.
     */
    public static ParseUser logInWith(String authType, Map<String, String> authData) throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            ParseBackEnd.Rec r = ParseBackEnd.user(authType, authData.get("id"));
            boolean created = r == null;
            if (created) {
                ParseUser user = new ParseUser();
                user.setUsername(UUID.randomUUID().toString().replace("-", "").substring(0, 25));
                user.saveNow(false, new HashSet<>());
                r = ParseBackEnd.records.get(user.objectId);
                r.facebookId = authData.get("id");
            }
            return becomeCurrent((ParseUser) ParseObject.fromBackEnd(r, Collections.emptySet()), created);
        }
    }

    private static ParseUser becomeCurrent(ParseUser user, boolean created) {
        user.sessionToken = ParseBackEnd.newSession(user.objectId);
        user.isNew = created;
        current = user;
        return user;
    }

    public static void logOut() {
        synchronized (ParseBackEnd.LOCK) {
            if (current != null) ParseBackEnd.sessions.remove(current.sessionToken);
            current = null;
        }
    }

    public static void logOutInBackground() {
        logOut();
    }

    public static void requestPasswordReset(String email) throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            // Only checks that some user has this email and sends no reset email, unlike the Parse
            // SDK, whose server mails the user a reset link.
            if (ParseBackEnd.user("email", email) == null) {
                throw new ParseException(ParseException.EMAIL_NOT_FOUND, "No user found with email " + email + ".");
            }
        }
    }

    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
        inBackground(() -> {
            requestPasswordReset(email);
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }
}
