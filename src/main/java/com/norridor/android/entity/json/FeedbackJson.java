/*
 * Extends the raw base type, so the payload type stays unbound.
 */
package com.norridor.android.entity.json;

public class FeedbackJson extends JsonBaseImpl {
}
