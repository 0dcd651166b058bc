/*
 * Retrofit interface that posts a LogEntry as the request body to the server's log endpoint and
 * returns an RxJava Observable for the response. LogEntry equality compares all three fields with
 * equals.
 */
package com.lordador.securityapp.app.data.api;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;


public interface ServerLogService {

	@POST("lordador-api/v1/logs")
	Observable<Object> log(@Body LogEntry entry);

	class LogEntry {

		public String logType;
		public String code;
		public String text;

		public LogEntry(String logType, String code, String text) {
			this.logType = logType;
			this.code = code;
			this.text = text;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LogEntry))
				return false;

			LogEntry other = (LogEntry) o;

			return other.logType.equals(logType) &&
					other.code.equals(code) &&
					other.text.equals(text);
		}
	}
}
