// Stand-in for the maker's HTTP helper com.veltelin.http (not served by any registry): supplies
// the form parameters of a request.
package com.veltelin.http;

import java.util.Map;

public interface ParamsSource {
    Map<String, Object> getParams();
}
