// Stand-in for the JSON helper of another internal utility library
// (net.common.android.core.json.JsonUtil). It has the same optXxx(json, key, default) statics as
// the net.base.lib JsonHelper stand-in, which serves both.
package net.common.android.core.json;

import net.base.lib.util.json.JsonHelper;

public class JsonUtil extends JsonHelper {
}
