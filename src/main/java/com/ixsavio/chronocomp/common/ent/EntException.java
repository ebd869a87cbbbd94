/*
 * Carries an ERROR category alongside a message and details; each category's toString gives an
 * i18n key, which ChronocompApp.handleException displays. Every constructor ends with a non-null
 * error, falling back to UNDEFINED.
 */
package com.ixsavio.chronocomp.common.ent;

import com.ixsavio.chronocomp.common.lib.util.GeneralException;

public class EntException extends GeneralException {
	public enum ERROR {
		UNDEFINED("error.unknown"), MEDIA_FULL("error.media.full"), WRITE_PDF(
				"error.report.save"), UPDATE_INVALID("error.update.invalid"),
		UPDATE_OLD_VERSION("error.update.old"), UPDATE_JAR_NOT_FOUND(
				"error.update.notfound"), UPDATE_IO_ERROR("error.update.failed"),
		PRIVILEGE_ERROR("error.privilege"), LINE_UNAVAILABLE_ERROR(
				"error.acq.board"), IO_ERROR("error.acq.read"),
		FILE_NOT_FOUND_ERROR("error.fileNotFound"), AUDIO_FORMAT_ERROR(
				"error.unknownAudioFormat"), AUDIO_FILE_ERROR(
				"error.unsupportedAudioFileFormat"),INSTALL_ERROR("error.fatal"),
		WEB_SERVICE_CONNECT_FAIL("error.ws.connect"),WEB_SERVICE_DATA_ERROR("error.ws.data")
		,OS_NOT_SUPPORTED("error.os.notsupported"),
		KEY_NO_ACTIVATED("error.key.not.activated"),DEMO_NOT_AVAILABLE("error.demo.not.available"),LICMAN_ERROR("licman.error"),
		;

		private String i18nkey;

		private ERROR(final String descriptionI18nkey) {
			this.i18nkey = descriptionI18nkey;
		}

		@Override
		public String toString() {
		return i18nkey;	
		}

	}

	private ERROR error = ERROR.UNDEFINED;

	public EntException(final ERROR error, final String msg, final String details) {
		super(msg, details);
		this.error = error == null ? ERROR.UNDEFINED : error;
	}

	public EntException(final ERROR error, final Throwable t) {
		// The wrapped throwable's message becomes the message and its class name becomes the
		// details; the stack trace is printed at construction.
		super(t.getMessage(), t.getClass().getName());
		this.error = error == null ? ERROR.UNDEFINED : error;
		t.printStackTrace();
	}

	public ERROR getError() {
		return error;
	}

	public EntException(final String msg) {
		this(ERROR.UNDEFINED, msg);
	}

	public EntException(final ERROR error) {
		// Uses the error's i18n key as both message and details; the error must be non-null here,
		// because toString is called on it before the UNDEFINED fallback applies.
		this(error, error.toString());
	}

	public EntException(final ERROR error, final String msg) {
		this(error, msg, msg);
	}

	public EntException(final String msg, final String details) {
		this(ERROR.UNDEFINED, msg, details);
	}

}
