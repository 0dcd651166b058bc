// Stand-in for the bank's server (not available): a small HTTP server on the loopback address that
// does the work of the calls in AuthenticationService, BawagService and ServerLogService with its
// own in-memory state: tokens, users and PINs, device activation with activation codes, gesture
// and fingerprint checks that lock after repeated failures, login variants, orders with push TANs,
// one-time PINs, update info with release notes, and logs. Push messages for a device are queued
// here as the GCM data a push would carry and taken with takePushes. Errors are answered with an
// HTTP error status and the header x-lordador-errors: [{"code":..,"text":..}], as Errors reads
// them. Tests and the start command seed and inspect it through its public methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BankServer {

    /** Wrong PINs, gestures or fingerprints in a row that lock them. */
    public static final int MAX_FAILED_ATTEMPTS = 3;
    /** How long a secTAN order can be confirmed. */
    public static final long ORDER_VALIDITY_MILLIS = 5 * 60 * 1000;
    /** How long a one-time PIN is valid. */
    public static final long OTP_VALIDITY_MILLIS = 2 * 60 * 1000;

    static final String ERROR_HEADER = "x-lordador-errors";

    // pushTAN status codes of the user info, as UserInfo.StatusCode reads them
    private static final int STATUS_NOT_REGISTERED = 0;
    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_DEACTIVATED = 2;
    private static final int STATUS_REGISTERED = 3;
    private static final int STATUS_EAR_MARKED = 4;

    // gesture and fingerprint status codes, as UserInfo.LoginVariantStatusCode reads them
    private static final int VARIANT_INITIAL = 0;
    private static final int VARIANT_ACTIVE = 1;
    private static final int VARIANT_LOCKED = 9;

    private static final String GESTURE = "GESTURE";
    private static final String FINGERPRINT = "FINGERPRINT";
    private static final String PIN = "PIN";

    private static final String PUSH_TAN = "PUSH_TAN";
    private static final String ONE_TIME_PIN = "ONE_TIME_PIN";
    private static final String PTAN_DEACTIVATION = "PTAN_DEACTIVATION";
    private static final Set<String> TAN_STATUS_CODES = Set.of("INITIAL", "USED", "WRONG", "EXPIRED");

    private static final Pattern USER_DEVICE = Pattern.compile("/lordador-api/v1/user-devices/([^/]+)");
    private static final Pattern ORDER = Pattern.compile("/lordador-api/v1/orders/([^/]+)");
    private static final Pattern RELEASE_NOTES = Pattern.compile("/lordador-api/v1/software/release-notes/([^/]+)");

    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<String, RefreshToken> refreshTokens = new HashMap<>();
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final List<LogRecord> logs = new ArrayList<>();

    private long accessTokenSeconds = 600;
    private long refreshTokenSeconds = 90L * 24 * 60 * 60;
    private long activationLetterDelayMillis = 0;
    private Release release;
    private boolean refuseAll;

    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    // ---------------------------------------------------------------- lifecycle

    /** Starts listening on a free loopback port and returns the base URL, ending in "/". */
    public synchronized String start() throws IOException {
        if (http != null) {
            return baseUrl;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "bank-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        baseUrl = "http://" + host + ":" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    /** The base URL while running, else null. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
            baseUrl = null;
        }
    }

    // ---------------------------------------------------------------- seeding and inspection

    public void addUser(String disposerNumber, String pin) {
        addUser(disposerNumber, pin, "Willkommen");
    }

    /** A bank customer who can activate the app with disposer number and PIN. */
    public synchronized void addUser(String disposerNumber, String pin, String greetingText) {
        if (users.containsKey(disposerNumber)) {
            throw new IllegalArgumentException("user exists: " + disposerNumber);
        }
        users.put(disposerNumber, new User(disposerNumber, pin, greetingText));
    }

    /**
     * The activation code the bank sent for the user's pending activation (as the letter brings it),
     * or null when no activation is pending.
     */
    public synchronized String activationCode(String disposerNumber) {
        Pending pending = user(disposerNumber).pending;
        return pending != null ? pending.code : null;
    }

    /** How long after a login on a new device the activation letter is sent (status EarMarked). */
    public synchronized void setActivationLetterDelay(long millis) {
        activationLetterDelayMillis = millis;
    }

    /** Lifetimes of newly issued tokens. */
    public synchronized void setTokenLifetimes(long accessTokenSeconds, long refreshTokenSeconds) {
        this.accessTokenSeconds = accessTokenSeconds;
        this.refreshTokenSeconds = refreshTokenSeconds;
    }

    /**
     * A new order waiting for its secTAN. A SecureTAN push goes to the user's active device when it
     * registered for PUSH_TAN. Returns the order id.
     */
    public synchronized String createOrder(String disposerNumber, String secTanTitle, OrderDetail... details) {
        User user = user(disposerNumber);
        long now = System.currentTimeMillis();
        Order order = new Order(newId(), user, secTanTitle, digits(6), user.language, now, now + ORDER_VALIDITY_MILLIS, details);
        orders.put(order.id, order);
        user.orders.add(order);

        Map<String, String> push = new LinkedHashMap<>();
        push.put("notification_code", PUSH_TAN);
        push.put("notification_id", order.id);
        push.put("order_id", order.id);
        push.put("push_tan", order.secTan);
        push.put("tan_status_code", order.tanStatus);
        push.put("validUntil", pushDate(order.validUntil));
        push.put("displayTitle", secTanTitle != null ? secTanTitle : "secTAN");
        push.put("displayMessage", details.length > 0 ? details[0].title : "secTAN");
        push.put("showInNotificationCenter", "true");
        push.put("badge", String.valueOf(openOrders(user)));
        queuePush(activeRegistration(user), PUSH_TAN, push);
        return order.id;
    }

    /**
     * Sets the secTAN status of an order (INITIAL, USED, WRONG, EXPIRED) and tells the user's
     * device with a SecureTAN push carrying the new status.
     */
    public synchronized void setTanStatus(String orderId, String tanStatusCode) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (!TAN_STATUS_CODES.contains(tanStatusCode)) {
            throw new IllegalArgumentException("unknown TAN status " + tanStatusCode);
        }
        order.tanStatus = tanStatusCode;

        Map<String, String> push = new LinkedHashMap<>();
        push.put("notification_code", PUSH_TAN);
        push.put("notification_id", order.id);
        push.put("order_id", order.id);
        push.put("tan_status_code", tanStatusCode);
        push.put("validUntil", pushDate(order.validUntil));
        push.put("showInNotificationCenter", "false");
        push.put("badge", String.valueOf(openOrders(order.user)));
        queuePush(activeRegistration(order.user), PUSH_TAN, push);
    }

    /**
     * The bank deactivates the user's active app registration: its tokens stop refreshing and the
     * device gets a deactivation push. Returns false when no registration was active.
     */
    public synchronized boolean deactivateDevice(String disposerNumber) {
        User user = user(disposerNumber);
        Registration registration = activeRegistration(user);
        if (registration == null) {
            return false;
        }
        endRegistration(user, registration, Registration.DEACTIVATED);
        return true;
    }

    /**
     * Offers an update to app versions below version (the x-lordador-client-version header).
     * releaseNotes is the markdown served as its release notes.
     */
    public synchronized void setUpdateInfo(String version, boolean mandatory, String title, String releaseNotes) {
        release = new Release(version, mandatory, title, releaseNotes);
    }

    /** No update is offered any more. */
    public synchronized void clearUpdateInfo() {
        release = null;
    }

    /** While set, every call is answered with 503 (server not available). */
    public synchronized void setRefuseAll(boolean refuseAll) {
        this.refuseAll = refuseAll;
    }

    /** The log entries received so far, oldest first. */
    public synchronized List<LogRecord> logs() {
        return new ArrayList<>(logs);
    }

    /**
     * Returns and removes the push messages queued for a device's push registration token, oldest
     * first, each as the data map GCM would carry.
     */
    public synchronized List<Map<String, String>> takePushes(String registrationToken) {
        List<Map<String, String>> queued = pushes.remove(registrationToken);
        return queued != null ? queued : new ArrayList<>();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                synchronized (this) {
                    if (refuseAll) {
                        throw new ApiError(503, "SERVICE_UNAVAILABLE", "The service is not available");
                    }
                    reply = route(exchange);
                }
            } catch (ApiError error) {
                reply = Reply.error(error);
            } catch (RuntimeException failure) {
                reply = Reply.error(new ApiError(500, "ERR_INTERNAL", String.valueOf(failure)));
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Matcher matcher;

        switch (path) {
            case "/authentication/v1/token":
                requireMethod(method, "POST");
                return Reply.json(token(exchange));
            case "/authentication/v1/revoke":
                requireMethod(method, "POST");
                return Reply.json(revoke(exchange));
            case "/lordador-api/v1/users/me":
                requireMethod(method, "GET");
                return Reply.json(userInfo(exchange));
            case "/lordador-api/v1/users/me/migrated-software":
                requireMethod(method, "POST");
                return Reply.json(resetMigration(exchange));
            case "/lordador-api/v1/user-devices":
                requireMethod(method, "POST");
                return Reply.json(registerNewDevice(exchange));
            case "/lordador-api/v1/authorizations/ptan/activation":
                requireMethod(method, "POST");
                return Reply.json(activatePtan(exchange));
            case "/lordador-api/v1/authentication-methods/gesture/validation":
                requireMethod(method, "POST");
                return Reply.json(validate(exchange, GESTURE, "gesture"));
            case "/lordador-api/v1/authentication-methods/fingerprint/validation":
                requireMethod(method, "POST");
                return Reply.json(validate(exchange, FINGERPRINT, "fingerprint"));
            case "/lordador-api/v1/authentication-methods/gesture":
                requireMethod(method, "POST", "PUT");
                return Reply.json(saveOrUpdate(exchange, GESTURE, "gesture"));
            case "/lordador-api/v1/authentication-methods/fingerprint":
                requireMethod(method, "POST", "PUT");
                return Reply.json(saveOrUpdate(exchange, FINGERPRINT, "fingerprint"));
            case "/lordador-api/v1/authentication-methods/login-variant":
                requireMethod(method, "PUT");
                return Reply.json(updateLoginVariant(exchange));
            case "/lordador-api/v1/one-time-pins":
                requireMethod(method, "POST");
                return Reply.json(requestOtp(exchange));
            case "/lordador-api/v1/software/update-info":
                requireMethod(method, "GET");
                return Reply.json(updateInfo(exchange));
            case "/lordador-api/v1/logs":
                requireMethod(method, "POST");
                return Reply.json(log(exchange));
            default:
                break;
        }
        if ((matcher = USER_DEVICE.matcher(path)).matches()) {
            requireMethod(method, "PUT");
            return Reply.json(updateDevice(exchange, matcher.group(1)));
        }
        if ((matcher = ORDER.matcher(path)).matches()) {
            requireMethod(method, "GET");
            return Reply.json(order(exchange, matcher.group(1)));
        }
        if ((matcher = RELEASE_NOTES.matcher(path)).matches()) {
            requireMethod(method, "GET");
            return releaseNotes(exchange, matcher.group(1));
        }
        throw new ApiError(404, "ERR_NOT_FOUND", "No such resource: " + path);
    }

    // ---------------------------------------------------------------- tokens

    private JsonObject token(HttpExchange exchange) throws IOException {
        requireBasicAuth(exchange);
        Map<String, String> form = form(exchange);
        String grantType = form.get("grant_type");
        if ("client_credentials".equals(grantType)) {
            return issue(new AccessToken(null, null, expiry(accessTokenSeconds), false), null, "anonymous");
        }
        if ("password".equals(grantType)) {
            return login(form.get("username"), form.get("password"), form.get("device_registration"));
        }
        if ("refresh_token".equals(grantType)) {
            return refresh(form.get("refresh_token"));
        }
        throw new ApiError(400, "unsupported_grant_type", "Unsupported grant type: " + grantType);
    }

    private JsonObject login(String disposerNumber, String pin, String deviceRegistration) {
        if (disposerNumber == null || pin == null) {
            throw new ApiError(400, "invalid_request", "Disposer number and PIN are required");
        }
        User user = users.get(disposerNumber);
        if (user == null) {
            throw new ApiError(400, "invalid_grant", "Disposer number or PIN is wrong");
        }
        if (user.pinLocked) {
            throw new ApiError(400, "user_locked", "The user is locked after too many wrong PINs");
        }
        if (!user.pin.equals(pin)) {
            user.pinFailures++;
            if (user.pinFailures >= MAX_FAILED_ATTEMPTS) {
                user.pinLocked = true;
                throw new ApiError(400, "user_locked", "The user is locked after too many wrong PINs");
            }
            throw new ApiError(400, "invalid_grant", "Disposer number or PIN is wrong");
        }
        user.pinFailures = 0;

        Family family = new Family(newId(), user);
        Registration active = activeRegistration(user);
        if (active != null && active.id.equals(deviceRegistration)) {
            // the activated device logs in again
            family.registrationId = active.id;
        } else {
            // a new device: the bank sends an activation code for it by letter
            user.pending = new Pending(digits(8), family.id, System.currentTimeMillis() + activationLetterDelayMillis);
        }
        RefreshToken refreshToken = new RefreshToken(newSecret(), family, expiry(refreshTokenSeconds));
        refreshTokens.put(refreshToken.value, refreshToken);
        return issue(new AccessToken(user, family, expiry(accessTokenSeconds), true), refreshToken, "user");
    }

    private JsonObject refresh(String value) {
        RefreshToken refreshToken = value != null ? refreshTokens.get(value) : null;
        if (refreshToken == null) {
            throw new ApiError(400, "invalid_grant", "Unknown refresh token");
        }
        if (refreshToken.expiresAt < System.currentTimeMillis()) {
            refreshTokens.remove(value);
            throw new ApiError(400, "ERR_AUTHENTICATION_TOKEN_EXPIRED", "The refresh token has expired");
        }
        Family family = refreshToken.family;
        User user = family.user;
        if (family.registrationId != null) {
            String state = registrations.get(family.registrationId).state;
            if (Registration.SUPERSEDED.equals(state)) {
                throw new ApiError(400, "ERR_ANOTHER_APP_INSTANCE_ALREADY_EXISTS", "The app was activated on another device");
            }
            if (Registration.DEACTIVATED.equals(state)) {
                throw new ApiError(400, "ERR_USER_APP_DEACTIVATED", "The app was deactivated");
            }
        } else if (user.pending != null ? !user.pending.familyId.equals(family.id) : user.activeRegistrationId != null) {
            throw new ApiError(400, "ERR_ANOTHER_APP_INSTANCE_ALREADY_EXISTS", "The app is activated on another device");
        }
        // a refreshed session is unlocked again with gesture or fingerprint
        return issue(new AccessToken(user, family, expiry(accessTokenSeconds), false), refreshToken, "user");
    }

    private JsonObject issue(AccessToken accessToken, RefreshToken refreshToken, String scope) {
        accessTokens.put(accessToken.value, accessToken);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken.value);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", (accessToken.expiresAt - System.currentTimeMillis() + 999) / 1000);
        if (refreshToken != null) {
            json.addProperty("refresh_token", refreshToken.value);
        }
        json.addProperty("scope", scope);
        return json;
    }

    private JsonObject revoke(HttpExchange exchange) throws IOException {
        requireBasicAuth(exchange);
        String value = form(exchange).get("token");
        if (value == null) {
            throw new ApiError(400, "invalid_request", "The token is required");
        }
        RefreshToken refreshToken = refreshTokens.remove(value);
        if (refreshToken != null) {
            accessTokens.values().removeIf(token -> token.family == refreshToken.family);
        }
        accessTokens.remove(value);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- user, devices, activation

    private JsonObject userInfo(HttpExchange exchange) {
        AccessToken token = requireUser(exchange);
        User user = token.user;

        JsonObject authentication = new JsonObject();
        authentication.addProperty("appLoginVariant", user.loginVariant);
        authentication.addProperty("hasGesture", user.gesture != null);
        authentication.addProperty("appGestureStatusCode", user.gesture != null ? user.gestureStatus : null);
        authentication.addProperty("hasFingerprint", user.fingerprint != null);
        authentication.addProperty("appFingerprintStatusCode", user.fingerprint != null ? user.fingerprintStatus : null);

        JsonObject pushTan = new JsonObject();
        pushTan.addProperty("statusCode", status(user, token.family));

        JsonObject json = new JsonObject();
        json.addProperty("greetingText", user.greetingText);
        json.add("authentication", authentication);
        if (user.migratedSoftwareVersion != null) {
            JsonObject migrated = new JsonObject();
            migrated.addProperty("softwareName", user.migratedSoftwareName);
            migrated.addProperty("softwareVersion", user.migratedSoftwareVersion);
            json.add("migratedSoftware", migrated);
        }
        json.add("pushTAN", pushTan);
        return json;
    }

    /** The pushTAN status as the device of this login sees it. */
    private int status(User user, Family family) {
        if (family.registrationId != null) {
            Registration registration = registrations.get(family.registrationId);
            return Registration.ACTIVE.equals(registration.state) ? STATUS_ACTIVE : STATUS_DEACTIVATED;
        }
        Pending pending = user.pending;
        if (pending != null && pending.familyId.equals(family.id)) {
            return System.currentTimeMillis() < pending.letterSentAt ? STATUS_EAR_MARKED : STATUS_REGISTERED;
        }
        return STATUS_NOT_REGISTERED;
    }

    private JsonObject resetMigration(HttpExchange exchange) throws IOException {
        AccessToken token = requireUser(exchange);
        String version = form(exchange).get("softwareVersion");
        if (version == null || version.isEmpty()) {
            throw new ApiError(400, "invalid_request", "The software version is required");
        }
        token.user.migratedSoftwareName = exchange.getRequestHeaders().getFirst("x-lordador-client-name");
        token.user.migratedSoftwareVersion = version;
        return new JsonObject();
    }

    private JsonObject registerNewDevice(HttpExchange exchange) throws IOException {
        AccessToken token = requireUser(exchange);
        JsonObject push = jsonBody(exchange);
        Registration registration = registrationOf(token.family);
        setPush(registration, push);
        return registration.toJson();
    }

    private JsonObject updateDevice(HttpExchange exchange, String id) throws IOException {
        AccessToken token = requireUser(exchange);
        Registration registration = registrations.get(id);
        if (registration == null || registration.user != token.user) {
            throw new ApiError(404, "ERR_DEVICE_NOT_FOUND", "No such device registration");
        }
        if (Registration.SUPERSEDED.equals(registration.state) || Registration.DEACTIVATED.equals(registration.state)) {
            throw new ApiError(409, "ERR_USER_APP_DEACTIVATED", "The device registration is no longer active");
        }
        setPush(registration, jsonBody(exchange));
        return registration.toJson();
    }

    /** The registration of this login's device: its active one, or a pending one made for it. */
    private Registration registrationOf(Family family) {
        if (family.registrationId != null) {
            return registrations.get(family.registrationId);
        }
        for (Registration registration : registrations.values()) {
            if (Registration.PENDING.equals(registration.state) && family.id.equals(registration.familyId)) {
                return registration;
            }
        }
        Registration registration = new Registration(newId(), family.user, family.id);
        registrations.put(registration.id, registration);
        return registration;
    }

    private void setPush(Registration registration, JsonObject push) {
        String token = string(push, "registrationToken");
        if (token == null || token.isEmpty()) {
            throw new ApiError(400, "invalid_request", "The registration token is required");
        }
        registration.pushToken = token;
        registration.notificationTypes.clear();
        JsonElement types = push.get("notificationTypes");
        if (types != null && types.isJsonArray()) {
            for (JsonElement type : types.getAsJsonArray()) {
                registration.notificationTypes.add(type.getAsString());
            }
        }
    }

    private JsonObject activatePtan(HttpExchange exchange) throws IOException {
        AccessToken token = requireUser(exchange);
        User user = token.user;
        JsonObject request = jsonBody(exchange);
        Pending pending = user.pending;
        if (pending == null) {
            throw new ApiError(409, "ERR_NO_ACTIVATION_PENDING", "No activation is pending; log in with disposer number and PIN");
        }
        if (!pending.familyId.equals(token.family.id)) {
            throw new ApiError(409, "ERR_ANOTHER_APP_INSTANCE_ALREADY_EXISTS", "The activation continues on another device");
        }
        if (System.currentTimeMillis() < pending.letterSentAt) {
            throw new ApiError(409, "ERR_ACTIVATION_NOT_READY", "The activation code has not been sent yet");
        }
        if (!pending.code.equals(string(request, "activationCode"))) {
            throw new ApiError(400, "ERR_INVALID_ACTIVATION_CODE", "The activation code is wrong");
        }

        Registration registration = registrationOf(token.family);
        JsonElement push = request.get("push");
        if (push != null && push.isJsonObject()) {
            setPush(registration, push.getAsJsonObject());
        }
        Registration previous = activeRegistration(user);
        if (previous != null && previous != registration) {
            endRegistration(user, previous, Registration.SUPERSEDED);
        }
        registration.state = Registration.ACTIVE;
        user.activeRegistrationId = registration.id;
        token.family.registrationId = registration.id;
        user.pending = null;

        String gesture = string(request, "gesture");
        if (gesture != null && !gesture.isEmpty()) {
            user.setGesture(gesture);
            user.loginVariant = GESTURE;
        }
        user.clearMigration();
        token.verified = true;
        return registration.toJson();
    }

    /** Ends a registration; its device is told with a deactivation push. */
    private void endRegistration(User user, Registration registration, String state) {
        registration.state = state;
        if (registration.id.equals(user.activeRegistrationId)) {
            user.activeRegistrationId = null;
        }
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notification_code", PTAN_DEACTIVATION);
        push.put("notification_subtype", PTAN_DEACTIVATION);
        push.put("notification_id", registration.id);
        push.put("displayTitle", "secTAN");
        push.put("displayMessage", Registration.SUPERSEDED.equals(state)
                ? "The app was activated on another device"
                : "The app was deactivated");
        push.put("showInNotificationCenter", "true");
        queuePush(registration, PTAN_DEACTIVATION, push);
    }

    // ---------------------------------------------------------------- gesture, fingerprint, variant

    private JsonObject validate(HttpExchange exchange, String mode, String field) throws IOException {
        AccessToken token = requireUser(exchange);
        verify(token.user, mode, string(jsonBody(exchange), field));
        token.verified = true;
        return new JsonObject();
    }

    /** Stores a new gesture or fingerprint, authorized by the verification value; an empty fingerprint removes it. */
    private JsonObject saveOrUpdate(HttpExchange exchange, String mode, String field) throws IOException {
        AccessToken token = requireUser(exchange);
        User user = token.user;
        JsonObject request = jsonBody(exchange);
        verify(user, string(request, "verificationValueQualifier"), string(request, "verificationValue"));
        token.verified = true;

        String value = string(request, field);
        if (GESTURE.equals(mode)) {
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "ERR_INVALID_GESTURE", "The gesture is empty");
            }
            user.setGesture(value);
        } else if (value == null || value.isEmpty()) {
            user.fingerprint = null;
            user.fingerprintFailures = 0;
            if (FINGERPRINT.equals(user.loginVariant)) {
                user.loginVariant = user.gesture != null ? GESTURE : PIN;
            }
        } else {
            user.setFingerprint(value);
        }
        return new JsonObject();
    }

    private JsonObject updateLoginVariant(HttpExchange exchange) throws IOException {
        AccessToken token = requireUser(exchange);
        if (!token.verified) {
            throw new ApiError(401, "USER_AUTHENTICATION_TIMEOUT", "Unlock the app before changing the login");
        }
        User user = token.user;
        JsonObject request = jsonBody(exchange);
        String currentMode = supportedMode(string(request, "currentLoginVariant"), false);
        String newMode = supportedMode(string(request, "newLoginVariant"), true);
        String currentValue = string(request, "currentVerificationValue");
        String newValue = string(request, "newVerificationValue");
        if (currentMode != null && currentValue != null) {
            applyValue(user, currentMode, currentValue);
        }
        if (newValue != null) {
            applyValue(user, newMode, newValue);
        }
        if (GESTURE.equals(newMode) && user.gesture == null) {
            throw new ApiError(400, "ERR_INVALID_GESTURE", "No gesture is set");
        }
        if (FINGERPRINT.equals(newMode) && user.fingerprint == null) {
            throw new ApiError(400, "ERR_INVALID_FINGERPRINT", "No fingerprint is set");
        }
        user.loginVariant = newMode;
        user.clearMigration();
        return new JsonObject();
    }

    /** A gesture or fingerprint value is stored for its mode, a PIN is checked. */
    private void applyValue(User user, String mode, String value) {
        if (GESTURE.equals(mode)) {
            if (!value.isEmpty() && !value.equals(user.gesture)) {
                user.setGesture(value);
            }
        } else if (FINGERPRINT.equals(mode)) {
            if (!value.isEmpty() && !value.equals(user.fingerprint)) {
                user.setFingerprint(value);
            }
        } else {
            verify(user, PIN, value);
        }
    }

    /** The mode named, or null for an unknown current one; the new one must be known. */
    private static String supportedMode(String mode, boolean required) {
        if (mode != null) {
            String upper = mode.toUpperCase(Locale.ROOT);
            if (upper.equals(GESTURE) || upper.equals(FINGERPRINT) || upper.equals(PIN)) {
                return upper;
            }
        }
        if (required) {
            throw new ApiError(400, "not_supported_authentication_method_error", "Unsupported login variant: " + mode);
        }
        return null;
    }

    /** Checks a PIN, gesture or fingerprint; repeated failures lock it. */
    private void verify(User user, String mode, String value) {
        String upper = mode != null ? mode.toUpperCase(Locale.ROOT) : "";
        switch (upper) {
            case PIN:
                if (user.pinLocked) {
                    throw new ApiError(403, "ERR_PASSWORD_LOCKED", "The PIN is locked");
                }
                if (!user.pin.equals(value)) {
                    user.pinFailures++;
                    if (user.pinFailures >= MAX_FAILED_ATTEMPTS) {
                        user.pinLocked = true;
                        throw new ApiError(403, "ERR_PASSWORD_LOCKED", "The PIN is locked after too many wrong entries");
                    }
                    throw new ApiError(400, "ERR_INVALID_PIN", "The PIN is wrong");
                }
                user.pinFailures = 0;
                return;
            case GESTURE:
                if (user.gesture != null && user.gestureStatus == VARIANT_LOCKED) {
                    throw new ApiError(403, "ERR_GESTURE_LOCKED", "The gesture is locked");
                }
                if (user.gesture == null || !user.gesture.equals(value)) {
                    if (user.gesture != null && ++user.gestureFailures >= MAX_FAILED_ATTEMPTS) {
                        user.gestureStatus = VARIANT_LOCKED;
                        throw new ApiError(403, "ERR_GESTURE_LOCKED", "The gesture is locked after too many wrong entries");
                    }
                    throw new ApiError(400, "ERR_INVALID_GESTURE", "The gesture is wrong");
                }
                user.gestureFailures = 0;
                user.gestureStatus = VARIANT_ACTIVE;
                return;
            case FINGERPRINT:
                if (user.fingerprint != null && user.fingerprintStatus == VARIANT_LOCKED) {
                    throw new ApiError(403, "ERR_FINGERPRINT_LOCKED", "The fingerprint is locked");
                }
                if (user.fingerprint == null || !user.fingerprint.equals(value)) {
                    if (user.fingerprint != null && ++user.fingerprintFailures >= MAX_FAILED_ATTEMPTS) {
                        user.fingerprintStatus = VARIANT_LOCKED;
                        throw new ApiError(403, "ERR_FINGERPRINT_LOCKED", "The fingerprint is locked after too many failures");
                    }
                    throw new ApiError(400, "ERR_INVALID_FINGERPRINT", "The fingerprint is not valid");
                }
                user.fingerprintFailures = 0;
                user.fingerprintStatus = VARIANT_ACTIVE;
                return;
            default:
                throw new ApiError(400, "not_supported_authentication_method_error", "Unsupported verification: " + mode);
        }
    }

    // ---------------------------------------------------------------- orders and one-time PINs

    private JsonObject order(HttpExchange exchange, String id) {
        AccessToken token = requireUser(exchange);
        Order order = orders.get(id);
        if (order == null || order.user != token.user) {
            throw new ApiError(404, "ERR_ORDER_NOT_FOUND", "No such order");
        }
        long now = System.currentTimeMillis();
        if ("INITIAL".equals(order.tanStatus) && now > order.validUntil) {
            order.tanStatus = "EXPIRED";
        }
        if (order.readAt == 0) {
            order.readAt = now;
        }
        return order.toJson();
    }

    private JsonObject requestOtp(HttpExchange exchange) throws IOException {
        AccessToken token = requireUser(exchange);
        User user = token.user;
        JsonObject request = jsonBody(exchange);
        Registration registration = activeRegistration(user);
        if (registration == null || !registration.id.equals(token.family.registrationId)) {
            throw new ApiError(409, "ERR_USER_APP_DEACTIVATED", "The app is not activated on this device");
        }
        verify(user, string(request, "verificationValueQualifier"), string(request, "verificationValue"));
        token.verified = true;

        String id = newId();
        long validUntil = System.currentTimeMillis() + OTP_VALIDITY_MILLIS;
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notification_code", ONE_TIME_PIN);
        push.put("notification_id", id);
        push.put("otp", digits(6));
        push.put("validUntil", pushDate(validUntil));
        push.put("displayTitle", "One-time PIN");
        push.put("displayMessage", "Your one-time PIN has arrived");
        push.put("showInNotificationCenter", "true");
        queuePush(registration, ONE_TIME_PIN, push);

        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("validUntil", isoDate(validUntil));
        return json;
    }

    // ---------------------------------------------------------------- update info and logs

    private JsonObject updateInfo(HttpExchange exchange) {
        requireAnyToken(exchange);
        String clientVersion = exchange.getRequestHeaders().getFirst("x-lordador-client-version");
        if (release == null || (clientVersion != null && compareVersions(clientVersion, release.version) >= 0)) {
            throw new ApiError(404, "ERR_NO_UPDATE_AVAILABLE", "No update is available");
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", release.title);
        json.addProperty("version", release.version);
        json.addProperty("mandatory", release.mandatory);
        json.addProperty("releaseNotesUrl", "lordador-api/v1/software/release-notes/" + release.version);
        return json;
    }

    private Reply releaseNotes(HttpExchange exchange, String version) {
        requireAnyToken(exchange);
        if (release == null || !release.version.equals(version) || release.releaseNotes == null) {
            throw new ApiError(404, "ERR_NOT_FOUND", "No release notes for " + version);
        }
        return new Reply(200, "text/markdown; charset=utf-8", release.releaseNotes, null);
    }

    private JsonObject log(HttpExchange exchange) throws IOException {
        AccessToken token = requireAnyToken(exchange);
        JsonObject entry = jsonBody(exchange);
        logs.add(new LogRecord(System.currentTimeMillis(),
                token.user != null ? token.user.disposerNumber : null,
                string(entry, "logType"), string(entry, "code"), string(entry, "text")));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- helpers

    private User user(String disposerNumber) {
        User user = users.get(disposerNumber);
        if (user == null) {
            throw new IllegalArgumentException("no user " + disposerNumber);
        }
        return user;
    }

    private Registration activeRegistration(User user) {
        return user.activeRegistrationId != null ? registrations.get(user.activeRegistrationId) : null;
    }

    private static int openOrders(User user) {
        long now = System.currentTimeMillis();
        int count = 0;
        for (Order order : user.orders) {
            if ("INITIAL".equals(order.tanStatus) && now <= order.validUntil) {
                count++;
            }
        }
        return count;
    }

    /** Queued only when the registration has a push token and registered for the type. */
    private void queuePush(Registration registration, String type, Map<String, String> data) {
        if (registration == null || registration.pushToken == null) {
            return;
        }
        if (!PTAN_DEACTIVATION.equals(type) && !registration.notificationTypes.contains(type)) {
            return;
        }
        pushes.computeIfAbsent(registration.pushToken, token -> new ArrayList<>()).add(data);
    }

    private static void requireMethod(String method, String... allowed) {
        for (String candidate : allowed) {
            if (candidate.equals(method)) {
                return;
            }
        }
        throw new ApiError(405, "ERR_METHOD_NOT_ALLOWED", "Method not allowed: " + method);
    }

    private static void requireBasicAuth(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ") || authorization.substring(6).trim().isEmpty()) {
            throw new ApiError(401, "invalid_client", "Client authentication is required");
        }
    }

    /** A valid anonymous or user token. */
    private AccessToken requireAnyToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new ApiError(401, "ERR_MISSING_AUTHORIZATION", "A token is required");
        }
        AccessToken token = accessTokens.get(authorization.substring(7).trim());
        if (token == null) {
            throw new ApiError(401, "ERR_MISSING_AUTHORIZATION", "The token is not valid");
        }
        if (token.expiresAt < System.currentTimeMillis()) {
            accessTokens.remove(token.value);
            throw new ApiError(401, "ERR_AUTHENTICATION_TOKEN_EXPIRED", "The token has expired");
        }
        return token;
    }

    /** A valid user token; the user's language follows the request. */
    private AccessToken requireUser(HttpExchange exchange) {
        AccessToken token = requireAnyToken(exchange);
        if (token.user == null) {
            throw new ApiError(401, "ERR_MISSING_AUTHORIZATION", "A user token is required");
        }
        String language = exchange.getRequestHeaders().getFirst("x-lordador-language");
        if (language != null && !language.isEmpty()) {
            token.user.language = language;
        }
        return token;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            form.put(name, value);
        }
        return form;
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "invalid_request", "The body is not a JSON object");
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** Compares dotted versions by their numbers, e.g. 2.9 < 2.40. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Long.compare(l, r);
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private long expiry(long seconds) {
        return System.currentTimeMillis() + seconds * 1000;
    }

    private String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    /** The validUntil form of a push, read by the app in its default time zone. */
    private static String pushDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** ISO 8601 in UTC, as Gson reads dates. */
    static String isoDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.errorHeader != null) {
            exchange.getResponseHeaders().set(ERROR_HEADER, reply.errorHeader);
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- state

    private static final class Reply {
        final int status;
        final String contentType;
        final String body;
        final String errorHeader;

        Reply(int status, String contentType, String body, String errorHeader) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.errorHeader = errorHeader;
        }

        static Reply json(JsonObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString(), null);
        }

        static Reply error(ApiError error) {
            JsonObject entry = new JsonObject();
            entry.addProperty("code", error.code);
            entry.addProperty("text", error.text);
            JsonArray errors = new JsonArray();
            errors.add(entry);
            return new Reply(error.status, "application/json; charset=utf-8", errors.toString(), errors.toString());
        }
    }

    private static final class User {
        final String disposerNumber;
        final String pin;
        final String greetingText;
        String language = "de";
        int pinFailures;
        boolean pinLocked;
        String gesture;
        int gestureStatus;
        int gestureFailures;
        String fingerprint;
        int fingerprintStatus;
        int fingerprintFailures;
        String loginVariant = PIN;
        String migratedSoftwareName;
        String migratedSoftwareVersion;
        String activeRegistrationId;
        Pending pending;
        final List<Order> orders = new ArrayList<>();

        User(String disposerNumber, String pin, String greetingText) {
            this.disposerNumber = disposerNumber;
            this.pin = pin;
            this.greetingText = greetingText;
        }

        void setGesture(String value) {
            gesture = value;
            gestureStatus = VARIANT_INITIAL;
            gestureFailures = 0;
        }

        void setFingerprint(String value) {
            fingerprint = value;
            fingerprintStatus = VARIANT_INITIAL;
            fingerprintFailures = 0;
        }

        void clearMigration() {
            migratedSoftwareName = null;
            migratedSoftwareVersion = null;
        }
    }

    /** An activation waiting for its code: for the device of one login, the letter sent at a time. */
    private static final class Pending {
        final String code;
        final String familyId;
        final long letterSentAt;

        Pending(String code, String familyId, long letterSentAt) {
            this.code = code;
            this.familyId = familyId;
            this.letterSentAt = letterSentAt;
        }
    }

    /** The tokens of one login with disposer number and PIN, i.e. of one device. */
    private static final class Family {
        final String id;
        final User user;
        /** The registration this device activated or logged in with, once there is one. */
        String registrationId;

        Family(String id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    private final class AccessToken {
        final String value = newSecret();
        final User user;
        final Family family;
        final long expiresAt;
        /** The holder proved PIN, gesture or fingerprint with this token. */
        boolean verified;

        AccessToken(User user, Family family, long expiresAt, boolean verified) {
            this.user = user;
            this.family = family;
            this.expiresAt = expiresAt;
            this.verified = verified;
        }
    }

    private static final class RefreshToken {
        final String value;
        final Family family;
        final long expiresAt;

        RefreshToken(String value, Family family, long expiresAt) {
            this.value = value;
            this.family = family;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Registration {
        static final String PENDING = "PENDING";
        static final String ACTIVE = "ACTIVE";
        static final String SUPERSEDED = "SUPERSEDED";
        static final String DEACTIVATED = "DEACTIVATED";

        final String id;
        final User user;
        final String familyId;
        String state = PENDING;
        String pushToken;
        final Set<String> notificationTypes = new HashSet<>();

        Registration(String id, User user, String familyId) {
            this.id = id;
            this.user = user;
            this.familyId = familyId;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            return json;
        }
    }

    private static final class Order {
        final String id;
        final User user;
        final String secTanTitle;
        final String secTan;
        final String language;
        final long createdAt;
        final long validUntil;
        final OrderDetail[] details;
        String tanStatus = "INITIAL";
        long readAt;

        Order(String id, User user, String secTanTitle, String secTan, String language, long createdAt, long validUntil, OrderDetail[] details) {
            this.id = id;
            this.user = user;
            this.secTanTitle = secTanTitle;
            this.secTan = secTan;
            this.language = language;
            this.createdAt = createdAt;
            this.validUntil = validUntil;
            this.details = details.clone();
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("language", language);
            json.addProperty("createdTime", isoDate(createdAt));
            json.addProperty("notificationType", PUSH_TAN);
            json.addProperty("read", readAt != 0);
            json.addProperty("readTime", readAt != 0 ? isoDate(readAt) : null);
            json.addProperty("secTanTitle", secTanTitle);
            json.addProperty("secTan", secTan);
            json.addProperty("tanStatusCode", tanStatus);
            JsonArray detailsJson = new JsonArray();
            for (OrderDetail detail : details) {
                JsonObject detailJson = new JsonObject();
                detailJson.addProperty("title", detail.title);
                detailJson.addProperty("subTitle", detail.subTitle);
                detailJson.addProperty("summary", detail.summary);
                detailJson.addProperty("detailTitle", detail.detailTitle);
                JsonArray attributes = new JsonArray();
                for (int i = 0; i < detail.attributes.size(); i++) {
                    JsonObject attribute = new JsonObject();
                    attribute.addProperty("label", detail.attributes.get(i)[0]);
                    attribute.addProperty("sortOrder", i + 1);
                    attribute.addProperty("value", detail.attributes.get(i)[1]);
                    attributes.add(attribute);
                }
                detailJson.add("attributes", attributes);
                detailsJson.add(detailJson);
            }
            json.add("orders", detailsJson);
            return json;
        }
    }

    private static final class Release {
        final String version;
        final boolean mandatory;
        final String title;
        final String releaseNotes;

        Release(String version, boolean mandatory, String title, String releaseNotes) {
            if (version == null) {
                throw new IllegalArgumentException("version == null");
            }
            this.version = version;
            this.mandatory = mandatory;
            this.title = title;
            this.releaseNotes = releaseNotes;
        }
    }
}
