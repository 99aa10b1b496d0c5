/* Stand-in for the Google API client's AbstractGoogleJsonClientRequest: a request of a JSON client
 * (all the work is in AbstractGoogleClientRequest). */
package com.google.api.client.googleapis.services.json;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;

public abstract class AbstractGoogleJsonClientRequest<T> extends AbstractGoogleClientRequest<T> {
    protected AbstractGoogleJsonClientRequest(AbstractGoogleJsonClient client, String requestMethod,
            String uriTemplate, Object content, Class<T> responseClass) {
        super(client, requestMethod, uriTemplate, content, responseClass);
    }
}
