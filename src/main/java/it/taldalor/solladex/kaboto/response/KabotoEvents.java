/*
 * Callback pair for a typed response: success carries the parsed object and failure carries
 * nothing.
 */
package it.taldalor.solladex.kaboto.response;

public interface KabotoEvents<C> {
    void responseOK(C response);
    void responseKO();
}
