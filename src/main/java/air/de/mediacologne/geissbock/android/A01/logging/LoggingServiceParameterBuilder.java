/*
 * Fluent builder that collects the arguments for LoggingService.logClientEvent and is obtained
 * through createLogBuilder. Each setter stores one value and returns this for chaining. send
 * passes everything to the detailed overload, while send(description) uses the short overload with
 * the description as the message.
 */
package air.de.mediacologne.geissbock.android.A01.logging;

import air.de.mediacologne.geissbock.android.A01.logging.LoggingService.ClientEvent;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService.ClientEventErrorType;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService.ClientEventPayload;
import air.de.mediacologne.geissbock.android.A01.logging.LoggingService.ClientEventUnderlyingReason;

public class LoggingServiceParameterBuilder {
	private ClientEvent _event;
	/**
	 * Defaults to an empty string rather than null, so unless it is set to null the description
	 * contains externalErrorCode= even when no code was given.
	 */
	private String _externalErrorCode = "";
	private ClientEventErrorType _errorType;
	private ClientEventUnderlyingReason _reason;
	/**
	 * No setter assigns the integrator id or the two response sizes, so they stay null and
	 * getKeyValuePairsString leaves them out.
	 */
	private String _integratorId = null;
	private String _issueId;
	private String _articleId = null;
	private String _responseSizeExpected = null;
	private String _responseSizeActual = null; 
	private LoggingService _service;
	private ClientEventPayload _payload;
	
	public LoggingServiceParameterBuilder(LoggingService service)
	{
		_service = service;
	}
	
	// Identifier/GUID of the issue
	public LoggingServiceParameterBuilder setIssueId(String issueId) {
		_issueId = issueId;
		return this;
	}
	
	public LoggingServiceParameterBuilder setClientEvent(ClientEvent event) {
		_event = event;
		return this;
	}
	
	public LoggingServiceParameterBuilder setExternalErrorCode(String externalErrorCode) {
		_externalErrorCode = externalErrorCode;
		return this;
	}
	
	public LoggingServiceParameterBuilder setClientEventErrorType(
			ClientEventErrorType errorType) {
		_errorType = errorType;
		return this;
	}

	public LoggingServiceParameterBuilder setArticleId(
			String articleId) 
	{
		_articleId = articleId;
		return this;
	}

	// Reason for the originally thrown error
	public LoggingServiceParameterBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason reason)
	{
		_reason = reason;
		return this;
	}
	
	public LoggingServiceParameterBuilder setPayload(ClientEventPayload payload)
	{
		_payload = payload;
		return this;
	}

	public void send()
	{
		// The built-up pairs become the data parameter, while the event and error type go to code
		// and description.
		_service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType,
				_integratorId, _articleId, _responseSizeExpected,
				_responseSizeActual, _reason, _payload);
	}
	
	public void send(String description)
	{
		// This overload passes only the issue id, event, error code and error type, so any article
		// id, reason or payload that was set is not sent.
		_service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType,
				description);
	}
}
