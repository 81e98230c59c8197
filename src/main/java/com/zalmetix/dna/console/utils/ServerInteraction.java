/*
 * Sends one XML-RPC call on a new background thread to the server address held by the Session
 * singleton, and hands the outcome to the subclass's onResponse. A caller builds a ServerRequest,
 * passes it to a subclass's constructor, then calls start. Every method except mob.login gets the
 * session id prepended as its first parameter. A fault with code 3 triggers a session refresh and,
 * if that succeeds, the same request runs again. Transport failures are sorted into the
 * ServerResponse error codes.
 */
package com.zalmetix.dna.console.utils;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.library.common.util.NetworkUtils;

import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;
import org.xmlrpc.android.XMLRPCFault;

public abstract class ServerInteraction {
	/**
	 * Applies only to mob.login calls; other calls keep the client's default timeout.
	 */
	private static final int LOGIN_CONNECTION_TIMEOUT = 10000; //10 sec

	private ServerRequest mRequest;

	/**
	 * Constructor
	 */
	public ServerInteraction(ServerRequest request) {
		this.mRequest = request;
	}	

	/**
	 * Starts a separate thread that sends the request to the server
	 * @throws InvalidRequestException
	 */
	public synchronized void start() throws InvalidRequestException {
		// The request is checked here rather than in the constructor, so a null request, method or
		// params fails on the calling thread before any thread starts.
		if (mRequest == null || mRequest.method == null || mRequest.params == null)
			throw new InvalidRequestException();

		// Each call starts a new thread, so calling start twice sends the request twice.
		new RequestThread().start();		
	}

	/**
	 * Process the server response. It's executed in the request thread.
	 * 
	 * @param response - result code and body (or error) of the request
	 */
	public abstract void onResponse(ServerResponse response);
		
	public static class InvalidRequestException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	public static class ServerRequest {
        public String method;
        /**
         * Varargs means passing no extra parameters gives an empty array, not null.
         */
        Object[] params;    

        public ServerRequest(String method, Object... extraParams) {
                this.method = method; 
                this.params = extraParams;
        }
    }

	public static class ServerResponse {
        
		/**
		 * In this class, RESPONSE_OK carries the server result, RESPONSE_ERROR_OTHER carries the
		 * exception message, and the other codes set here carry the exception itself.
		 */
		public static final int RESPONSE_OK = 0;
		public static final int RESPONSE_FAULT = 1;
		public static final int RESPONSE_CONNECTION_ERROR = 2;
		public static final int RESPONSE_NO_INTERNET_ERROR = 3;
		public static final int RESPONSE_WRONG_USERNAME_PASSWORD = 4;
		public static final int RESPONSE_UNKNOWN_HOST = 5;
		public static final int RESPONSE_ERROR_OTHER = 6;
	    
        public int errorCode;    
        public Object response;    

        public ServerResponse(int errorCode, Object response) {
                this.errorCode = errorCode;
                this.response = response;
        }
	}
	
	/**
	 * A non-static inner class, so it reads the outer mRequest and calls the outer onResponse.
	 */
	private class RequestThread extends Thread {
		@Override
		public void run() {
			Object response;
			XMLRPCClient client;
			Object[] finalParams;
			try {
				// The address and session id are read on each run, so a retry after a refresh
				// picks up the current values.
				URI uri = URI.create(Session.getInstance().getServerAddress());
				client = new XMLRPCClient(uri);
				
				// Login params go out unchanged with the longer timeout; for another method,
				// params {a, b} become {sessionId, a, b}.
				if ( mRequest.method.equals("mob.login") ) {
					client.setRequestTimeOut(LOGIN_CONNECTION_TIMEOUT);
					finalParams = mRequest.params;
				}
				else {				
					// the session id goes first, followed by the request parameters
					finalParams = new Object[mRequest.params.length + 1];
					finalParams[0] = Session.getInstance().getSessionId();
					for (int i = 0; i < mRequest.params.length; i++) {
						finalParams[i+1] = mRequest.params[i];
					}
				}
				
				// For mob.login, finalParams[0] is the first login parameter, not a session id.
				Log.v("ServerInteraction", "Method: " + mRequest.method + ", session Id"+  finalParams[0]);
				// callEx blocks this thread until the server answers or the call fails.
				response = client.callEx(mRequest.method, finalParams);
				ServerResponse finalResp = new ServerResponse(ServerResponse.RESPONSE_OK, response);
				Log.v("ServerInteraction", "Response Code: " + finalResp.errorCode + " Response Body: " + finalResp.response);
				
				onResponse(finalResp);
			} catch (final XMLRPCFault e) {
				// Only fault code 3 with an existing Session starts a refresh; every other fault
				// goes straight to onResponse as RESPONSE_FAULT.
				if (Session.getInstance() != null && e.getFaultCode() == 3) {
					try {
						Session.getInstance().refresh(new Session.OnAuthenticationListener(null) {
						
							@Override
							public void onSuccess() {
								// Calls run directly instead of starting a thread, so the retry
								// runs on whichever thread delivers onSuccess and rebuilds the
								// params with the refreshed session id.
								RequestThread.this.run();
							}
							
							@Override
							public void onFailure(int errorCode, String errorMessage) {
								// Reports the original fault e, not the refresh error code or
								// message.
								onResponse(new ServerResponse(ServerResponse.RESPONSE_FAULT, e));
							}
						});
					} catch (InvalidRequestException e1) {
						// refresh may itself throw InvalidRequestException, and that case is also
						// reported as the original fault.
						e1.printStackTrace();
						onResponse(new ServerResponse(ServerResponse.RESPONSE_FAULT, e));
					}
				}
				else {
					e.printStackTrace();
					onResponse(new ServerResponse(ServerResponse.RESPONSE_FAULT, e));
				}
			} catch (XMLRPCException e) {
				e.printStackTrace();
				
				// Causes are sorted only when the device reports internet access; otherwise every
				// transport error becomes RESPONSE_NO_INTERNET_ERROR.
				if (NetworkUtils.hasInternetAccess()) {
					Throwable cause = e.getCause();
					// HttpHostConnectException is a ConnectException and so a SocketException, so
					// it must be tested before the SocketException branch to map to
					// RESPONSE_CONNECTION_ERROR.
					if (cause instanceof HttpHostConnectException) {
						onResponse(new ServerResponse(ServerResponse.RESPONSE_CONNECTION_ERROR, e));						
					}
					else if (cause instanceof ConnectTimeoutException) {
						onResponse(new ServerResponse(ServerResponse.RESPONSE_CONNECTION_ERROR, e));	
					}
					else if (cause instanceof UnknownHostException) { 
						onResponse(new ServerResponse(ServerResponse.RESPONSE_UNKNOWN_HOST, e));	
					}	
					else if (cause instanceof SocketException) {
						onResponse(new ServerResponse(ServerResponse.RESPONSE_NO_INTERNET_ERROR, e));
					}
					else {
						// An unsorted cause counts as a connection error for login, but becomes
						// RESPONSE_ERROR_OTHER with only the message string for other methods.
						if (mRequest.method.equals("mob.login")) {
							onResponse(new ServerResponse(ServerResponse.RESPONSE_CONNECTION_ERROR, e));
						}
						else {
							onResponse(new ServerResponse(ServerResponse.RESPONSE_ERROR_OTHER, e.getMessage()));
						}	
					}	
				}
				else {					
					onResponse(new ServerResponse(ServerResponse.RESPONSE_NO_INTERNET_ERROR, e));
				}
			}		
		}
	}
}
