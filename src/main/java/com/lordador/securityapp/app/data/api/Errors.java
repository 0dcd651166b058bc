/*
 * Collects error entries from failed network calls and from a JSON error header, and turns them
 * into text and titles for the user. getErrors(Throwable) classifies a failure: certificate or
 * handshake problems become CertificatePinningError, other IOExceptions become NetworkError, an
 * ErrorBasedException contributes its own entry, and an HttpException has its x-lordador-errors
 * header parsed. Each Error looks up a string resource named error_backend_ plus a key built from
 * its path, code or text, and then falls back to fixed strings chosen by type. The Errors-level
 * getters take the first entry that yields a value. Every lookup reads the shared application
 * context.
 */
package com.lordador.securityapp.app.data.api;

import static app.shared.SharedContext.applicationContext;
import static app.shared.SharedContext.getStringById;

import com.lordador.securityapp.R;
import com.lordador.securityapp.app.utils.AndroidUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Headers;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class Errors {

	/**
	 * Entries are kept in the order added; the message getters stop at the first entry that
	 * produces text.
	 */
	public List<Error> errors;

	/**
	 * Set only by getErrors(Throwable), from the HTTP status of a response whose error header
	 * parsed.
	 */
	public Integer statusCode;

	public Errors(){
		errors = new ArrayList<>();
	}

	public static class Error {

		public ErrorType errorType;
		public String backendErrorText = "";
		public String path = "";

		public String errorCode = "";

		/**
		 * The code comes from the enum's value, so for example NetworkError gets the code
		 * "network_error", which getErrorCode and equals then see.
		 */
		public Error(ErrorType type) {
			this.errorType = type;
			errorCode = errorType.getValue();
		}

		/**
		 * The type is first matched from the code, and a null code is stored as "" and gives
		 * Generic. If the text contains a colon, the part before the first colon is matched too
		 * and wins unless it is Generic. Example: code "ERR_X" with text "ERR_PASSWORD_LOCKED: too
		 * many tries" gives PasswordLocked. errorText must be non-null because contains is called
		 * on it.
		 */
		public Error(String code, String errorText, String path) {
			this.errorCode = code != null ? code : "";
			this.errorType = ErrorType.fromString(code);
			if (errorText.contains(":")) {
				String newText = errorText.substring(0, errorText.indexOf(":"));
				ErrorType customerErrorType = ErrorType.fromString(newText);
				if (customerErrorType != ErrorType.Generic)
					this.errorType = customerErrorType;
			}
			this.backendErrorText = errorText;
			this.path = path != null ? path : "";
		}

		/**
		 * Only the code is set; errorType stays null, so none of the type-based fallbacks in
		 * getLocalizedString apply.
		 */
		public Error(String code) {
			this.errorCode = code;
		}

		public Error() {
		}

		private int getLocalizedStringResource() {

			int resourceId = 0;

			//Priorisierung einer bestimmten ErrorNachricht, je nach Pfad und ErrorCode
			try {
				// An empty path yields an empty key and skips this step; a path that is not a
				// valid URI throws URISyntaxException and falls through to the code-only lookup.
				URI uri = new URI(path);
				String urlPath = uri.getPath();
				String key = urlPath.substring(urlPath.lastIndexOf('/') + 1);
				if (!AndroidUtils.isEmpty(key)) {
					resourceId = getIdentifier(key.replace("-", "_") + "_" + errorCode);
				}
			} catch (URISyntaxException ignored) {
			}

			if (resourceId > 0) {
				return resourceId;
			}

			resourceId = getIdentifier(errorCode);
			if (resourceId > 0) {
				return resourceId;
			}

			if (backendErrorText.contains(":")) {
				resourceId = getIdentifier(backendErrorText
						.substring(0, backendErrorText.indexOf(":")));
			}
			if (resourceId > 0) {
				return resourceId;
			}

			return getIdentifier(backendErrorText);
		}

		/**
		 * Resources.getIdentifier yields 0 for a missing resource. The key is lowercased (in the root
		 * locale, whatever the device's), so codes and texts match resources regardless of case.
		 */
		private int getIdentifier(String key) {
			return applicationContext.getResources()
					.getIdentifier("error_backend_" + key.toLowerCase(Locale.ROOT),
							"string", applicationContext.getPackageName());
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Error))
				return false;
			Error other = (Error) o;
			// Equality looks only at the type, so two errors of the same type are equal whatever
			// their code, text or path.
			return errorType == other.errorType;
		}

		/**
		 * A resource match wins, then fixed strings for five types, then the raw backend text.
		 * Returning null when all of these fail lets Errors.getLocalizedErrorMessage move on to
		 * the next entry.
		 */
		public String getLocalizedString() {
			int locId = getLocalizedStringResource();

			if (locId != 0) {
				return getStringById(locId);
			} else if (errorType == ErrorType.AppLocked) {
				return getStringById(R.string.reloginerror_appdeactivated_error_info);
			} else if (errorType == ErrorType.NetworkError) {
				return applicationContext.getString(R.string.error_system_nointernet);
			} else if (errorType == ErrorType.CertificatePinningError) {
				return applicationContext.getString(R.string.error_system_no_secure_connection);
			} else if (errorType == ErrorType.NewActivationNecessary) {
				return getStringById(R.string.reloginerror_invalidappstate_error_info);
			} else if (errorType == ErrorType.UserAlreadyRegisteredOnAnotherDevice) {
				return getStringById(R.string.reloginerror_anotherappinstance_error_info);
			} else if (!AndroidUtils.isEmpty(backendErrorText)) {
				return backendErrorText;
			} else {
				return null;
			}
		}

		/**
		 * Never returns null; any type not listed gets launch_error_message. As a result,
		 * Errors.getLocalizedErrorTitle uses the first entry unless that entry's lookup throws.
		 */
		public String getLocalizedTitle() {
			if (errorType == ErrorType.UserDeleted) {
				return applicationContext.getString(R.string.generic_error_title);
			} else if (errorType == ErrorType.CertificatePinningError) {
				return applicationContext.getString(R.string.generic_error_title);
			} else if (errorType == ErrorType.NetworkError) {
				return applicationContext.getString(R.string.generic_error_title);
			} else if (errorType == ErrorType.AppLocked) {
				return applicationContext.getString(R.string.reloginerror_appdeactivated_error_title);
			} else if (errorType == ErrorType.TokenExpired) {
				return applicationContext.getString(R.string.reloginerror_refreshtokenexpired_error_title);
			} else if (errorType == ErrorType.PasswordLocked) {
				return applicationContext.getString(R.string.reloginerror_appdeactivated_error_title);
			} else if (errorType == ErrorType.UserAppDeactivated) {
				return applicationContext.getString(R.string.reloginerror_appdeactivated_error_title);
			} else if (errorType == ErrorType.UserAlreadyRegisteredOnAnotherDevice) {
				return applicationContext.getString(R.string.reloginerror_anotherappinstance_error_title);
			} else if (errorType == ErrorType.NewActivationNecessary) {
				return applicationContext.getString(R.string.reloginerror_invalidappstate_error_title);
			} else if (errorType == ErrorType.DisposerDeactivated) {
				return applicationContext.getString(R.string.activationerror_disposerlocked_error_title);
			} else
				return applicationContext.getString(R.string.launch_error_message);
		}
	}

	public void addError(Error error) {
		errors.add(error);
	}

	/**
	 * Returns the first non-null code. Only the single-argument constructor can store null; the
	 * other paths give at least "".
	 */
	public String getErrorCode() {
		for (Error e : errors) {
			try {
				String code = e.errorCode;
				if (code != null) {
					return code;
				}
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/**
	 * Exceptions from a lookup are swallowed so a failing entry falls through to the next; with an
	 * empty list or no match the default is returned unchanged.
	 */
	public String getLocalizedErrorMessage(String defaultError) {
		String errorMessage = defaultError;
		for (Error error : errors) {
			try {
				String possibleErrorMessage = error.getLocalizedString();
				if (possibleErrorMessage != null) {
					errorMessage = possibleErrorMessage;
					break;
				}
			} catch (Throwable ignored) {
			}
		}
		return errorMessage;
	}

	public String getLocalizedErrorMessage(int defaultErrorMessageStringResourceId) {
		String defaultError = applicationContext.getString(defaultErrorMessageStringResourceId);
		return getLocalizedErrorMessage(defaultError);
	}

	public String getLocalizedErrorTitle(String defaultTitle) {
		String title = defaultTitle;
		for (Error error : errors) {
			try {
				String possibleTitle = error.getLocalizedTitle();
				if (possibleTitle != null) {
					title = possibleTitle;
					break;
				}
			} catch (Throwable ignored) {
			}
		}
		return title;
	}

	public String getLocalizedErrorTitle(int defaultErrorTitleStringResourceId) {
		String defaultTitle = applicationContext.getString(defaultErrorTitleStringResourceId);
		return getLocalizedErrorTitle(defaultTitle);
	}

	public boolean hasError(ErrorType errorType) {
		for (Error error : errors) {
			if (error.errorType == errorType)
				return true;
		}
		return false;
	}

	/**
	 * Compares the first non-null code of each side. If either side has none, for example an empty
	 * list, the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Errors))
			return false;
		Errors other = (Errors) o;
		if (getErrorCode() == null)
			return false;
		if (other.getErrorCode() == null)
			return false;
		return getErrorCode().equals(other.getErrorCode());
	}

	public static Errors getErrors(Throwable throwable) {
		Errors errors = null;
		// The certificate check must come before the IOException branch because
		// SSLHandshakeException is itself an IOException and would otherwise be reported as
		// NetworkError.
		if (throwable instanceof SSLHandshakeException
				|| isCertificatePinningException(throwable)) {
			errors = new Errors();
			errors.addError(new Error(ErrorType.CertificatePinningError));
		} else if (throwable instanceof IOException) {
			errors = new Errors();
			errors.addError(new Error(ErrorType.NetworkError));
		} else if (throwable instanceof ErrorBasedException) {
			ErrorBasedException errorBasedException = (ErrorBasedException) throwable;
			errors = new Errors();
			errors.addError(errorBasedException.error);
		} else if (throwable instanceof HttpException) {
			HttpException httpException = (HttpException) throwable;

			// Headers are scanned case-insensitively by name. A value that fails to parse returns
			// null and the scan continues, while the first parsed value ends the loop.
			if (httpException.response() != null) {
				Headers headers = httpException.response().raw().headers();
				if (headers != null) {
					for (int i = 0; i < headers.size(); i++) {
						String name = headers.name(i);
						String value = headers.value(i);

						if (name.equalsIgnoreCase("x-lordador-errors")) {
							try {
								// The request URL becomes each entry's path, which feeds the
								// path-specific resource lookup.
								errors = Errors.getErrors(value, httpException.response().raw().request().url().toString());
								if (errors != null) {
									errors.statusCode = httpException.code();
									break;
								}
							} catch (Throwable ignored) {
							}
						}
					}
				}
			}
		}

		// This method never returns null: unknown throwable types, a missing header or an
		// unparsable one all give an empty Errors.
		if (errors == null) {

			errors = new Errors();
		}
		return errors;
	}

	public static Errors getErrors(ErrorType type) {
		Errors errors = new Errors();
		errors.addError(new Error(type));
		return errors;
	}

	/**
	 * A missing header gives null, which the string overload turns into an empty Errors.
	 */
	public static Errors getErrors(Headers headers, String path) {
		String errorHeader = headers.get("x-lordador-errors");
		return getErrors(errorHeader, path);
	}

	/**
	 * Matches exactly two levels: a cause that is an SSLHandshakeException whose own cause is a
	 * CertificateException.
	 */
	public static boolean isCertificatePinningException(Throwable throwable) {
		return (throwable.getCause() != null) &&
				(throwable.getCause() instanceof SSLHandshakeException) &&
				(throwable.getCause().getCause() != null) &&
				(throwable.getCause().getCause() instanceof CertificateException);
	}

	/**
	 * Expects a JSON array of objects with optional "code" and "text" members, and a missing
	 * member becomes "". Example: [{"code":"ERR_USER_DELETED","text":"gone"}] gives one
	 * UserDeleted entry. Any parse or type error returns null and discards entries already built,
	 * while a null header gives an empty Errors.
	 */
	public static Errors getErrors(String errorHeader, String path) {
		Errors errors = new Errors();

		if (errorHeader != null) {
			try {
				JsonArray array = new JsonParser().parse(errorHeader).getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {

					JsonObject error = array.get(i).getAsJsonObject();
					JsonElement code = error.get("code");
					JsonElement text = error.get("text");
					Error myError = new Error(
							code != null ? code.getAsString() : "",
							text != null ? text.getAsString() : "", path);

					errors.errors.add(myError);
				}
			} catch (Exception ex) {
				return null;
			}
		}

		return errors;
	}

	/**
	 * Each value is the code string matched against server codes by fromString.
	 */
	public enum ErrorType {
		UserDeleted("ERR_USER_DELETED"),
		NoAuthorizationHeader("ERR_MISSING_AUTHORIZATION"),
		TokenExpired("ERR_AUTHENTICATION_TOKEN_EXPIRED"),
		TooManyRequests("TOO_MANY_REQUESTS"),
		AppLocked("app_locked_error"),
		NetworkError("network_error"),
		GestureLocked("ERR_GESTURE_LOCKED"),
		FingerprintLocked("ERR_FINGERPRINT_LOCKED"),
		PasswordLocked("ERR_PASSWORD_LOCKED"),
		UserLocked("user_locked"),
		InvalidGrand("invalid_grant"),
		CertificatePinningError("certificate_pinning_error"),
		NotSupportedAuthenticationMethod("not_supported_authentication_method_error"),
		Generic("_generic_error_"),
		UserAppDeactivated("ERR_USER_APP_DEACTIVATED"),
		DisposerDeactivated("ERR_USER_DEACTIVATED"),
		UserAlreadyRegisteredOnAnotherDevice("ERR_ANOTHER_APP_INSTANCE_ALREADY_EXISTS"),
		UserAuthenticationTimeout("USER_AUTHENTICATION_TIMEOUT"),
		NewActivationNecessary("NewActivationNecessary"),
		InvalidGesture("ERR_INVALID_GESTURE"),
		InvalidFingerprint("ERR_INVALID_FINGERPRINT");

		ErrorType() {
		}

		ErrorType(String value) {
			this.value = value;
		}

		public String value;

		public String getValue() {
			return value;
		}

		/**
		 * Matching ignores case, so "err_user_deleted" gives UserDeleted; null, "" or an unknown
		 * code gives Generic.
		 */
		public static ErrorType fromString(String value) {
			for (ErrorType et : ErrorType.values()) {
				if (et.getValue().equalsIgnoreCase(value)) {
					return et;
				}
			}

			return Generic;
		}
	}

}
