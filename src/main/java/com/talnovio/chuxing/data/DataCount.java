/*
 * Wraps a single integer count in a DataRef record.
 */
package com.talnovio.chuxing.data;

import com.tools.data.DataRef;
import com.tools.type.TypeInteger;

public class DataCount extends DataRef<DataCount> {

    public TypeInteger count = new TypeInteger();
}
