/*
 * Handles the server's answer to a license check for one client session. On success it records the
 * expiry and features in the license store and checks that the license has not expired. If it is
 * valid, it stores the features on the session and, unless skipRegistration is set, registers the
 * client and tells it so; otherwise it sends a license error. On failure, a 401 sends a
 * not-existing error and stores expiry 0. An IOException against the primary base URI switches to
 * the fallback and resends with this same handler. Other failures send an error only when
 * registration is required.
 */
package com.norlavik.service;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.rest.AuthRequest;
import com.norlavik.service.rest.RestClient;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthResponseHandler implements RestClient.ResponseListener.ResponseHandler<AuthRequest.AuthResponse> {

    private static final Logger LOG = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private final String key;
    private final boolean skipRegistration;
    private final ClientSession session;


    public AuthResponseHandler(String key, ClientSession session, boolean skipRegistration) {
        this.key = key;
        this.session = session;
        this.skipRegistration = skipRegistration;

    }

    @Override
    public void onSuccess(final AuthRequest.AuthResponse r) {
        // Expiry and features are stored before the validity check below, so a rejected license's
        // values are recorded too.
        Worker.licenseStore.setExpires(key, r.getExpires());
        Worker.licenseStore.setFeatures(key, r.getFeatures());

        // Accepted if the server's date is set and lies before expiry, or if expiry is still in the
        // future; with the server's date set, an expiry already in the device's past still passes.
        if ((r.getDate() != 0 && r.getExpires() > r.getDate()) || r.getExpires() > System.currentTimeMillis()) {
            LOG.debug("AUTH " + "successful authenticated with server");
            session.setFeatures(r.getFeatures());
            // When skipRegistration is true the session is neither added to Worker.clients nor
            // sent CLIENT_REGISTERED.
            if (!skipRegistration) {
                // client registered
                Worker.clients.put(session.messenger, session); // register client
                // The session is put into Worker.clients before the client is notified, so
                // messages it sends back, which are looked up by their replyTo messenger, find the
                // session.
                Worker.sendBundle(session.messenger, MessageType.CLIENT_REGISTERED.ordinal(), null);
                Worker.onClientRegistered(session);
            }
        } else { // error
            // license exceeded
            LOG.debug("AUTH " + ErrorCode.AUTH_LICENSE_EXCEEDED.getErrorMessage());
            IndoorsException e = new IndoorsException(ErrorCode.AUTH_LICENSE_EXCEEDED);
            Worker.sendError(session.messenger, e);

            if (skipRegistration) {
            }
        }
    }

    @Override
    public void onFailure(final Exception e) {
        if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 401) { // unauthorized
            LOG.debug("AUTH " + ErrorCode.AUTH_LICENSE_NOTEXISTING.getErrorMessage());
            IndoorsException ex = new IndoorsException(ErrorCode.AUTH_LICENSE_NOTEXISTING);
            Worker.sendError(session.messenger, ex);

            // Records expiry 0 for this key in the license store after the server denied it.
            Worker.licenseStore.setExpires(key, 0L);

            if (skipRegistration) {
            }
        } else if (e instanceof IOException && RestClient.baseUri == RestClient.BaseUri.BASE_URI) {
            // try fallback url if io error occurs
            LOG.warn("could not auth due to io/ssl use secure fallback");
            // RestClient.baseUri is static, so every later request uses the fallback too. Because
            // the branch needs the primary URI, the fallback is tried only once; a second
            // IOException reaches the branch below.
            RestClient.baseUri = RestClient.BaseUri.BASE_URI_FALLBACK_SECURE_80;
            // The retry carries this handler, so its success or failure comes back to onSuccess or
            // onFailure here with the same key, session and flag.
            Worker.restClient.executeAsync(session, new AuthRequest(this));
        } else if (!skipRegistration) { // response failed and registration is obligatory
            // Reached for non-401 HTTP errors, non-IO errors, and IO errors after the switch to
            // the fallback URI.
            LOG.debug("AUTH " + ErrorCode.AUTH_OBLIGATORY_IO_REQUEST.getErrorMessage(), e);
            IndoorsException ex = new IndoorsException(ErrorCode.AUTH_OBLIGATORY_IO_REQUEST);
            Worker.sendError(session.messenger, ex);

        }
    }

}
