package com.lordador.securityapp.app.data.api;

import j.t.a_2;
import j.t.m;
import rx.Observable;


public interface ServerLogService {

	@m("lordador-api/v1/logs")
	Observable<Object> log(@a_2 LogEntry entry);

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

			LogEntry objLogEntry = (LogEntry) o;

			// The other entry's fields must all be non-null, or this throws NullPointerException.
			return objLogEntry.logType.equals(logType) &&
					objLogEntry.code.equals(code) &&
					objLogEntry.text.equals(text);
		}
	}
}
