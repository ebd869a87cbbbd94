package com.ixsavio.licman;

/**
 * Exception thrown by Licman
 * Generic Licman exception
 * 
 *
 */
public class LicmanException extends Exception
{

	private final ERROR error;
	
	/**
	 * @return instance of ERROR enum which is message code
	 */
	public ERROR getError() {
		return error;
	}

	/** 
	 * Generic exception by using enum error code
	 * @param error
	 */
	public LicmanException(ERROR error)
	{
		// The message is the resource-bundle key, not display text.
		super(error.message);
		this.error=error;
	}
	
	/**
	 * @param error
	 * @param t
	 */
	public LicmanException(ERROR error, Throwable t)
	{
		// Keeps the cause for getCause while the message stays the error key.
		super(error.message,t);
		this.error=error;
	}
	
	/**
	 * Cause exception and OTHER error, message is same as cause
	 * @param t
	 */
	public LicmanException(Throwable t)
	{
		super(ERROR.OTHER.message,t);
		this.error=ERROR.OTHER;
		this.error.message=""+t;
	}
	
	/**
	 * Licman Message key code to translate
	 * This word key must be handed in resources bundle
	 *
	 */
	public enum ERROR
	{
	
		ENTITY_NOT_FOUND("licman.error.entity.not.found"),
		ENTITY_EXISTS("licman.error.entity.exists"),
		EXTENSION_NOT_INSTALLED("licman.error.app.extension.not.installed"),
		EXTENSION_INSTALL_ERROR("licman.error.app.extension.install.failed"),
		INVALID_ACTIVATION_KEY("licman.error.invalid.activation.key"),
		DATE_RETRIEVE_ERROR("licman.error.date.retrieve"),
		FATAL_ERROR("licman.error.fatal"),
		PRIVILEGE_ERROR("licman.error.privilege"),
		LICENSE_SERVER_CONNEXION_FAIL("licman.error.server.connection.fail"),
		// Generic particular error
		OTHER("licman.error.other");
		
		private String message;
		
		ERROR(String msg)
		{
			this.message=msg;
		}
		
		@Override
		public String toString() {
			// Returns the bundle key rather than the constant name, so string concatenation yields
			// the key.
			return message;
		}
	}
	
}
