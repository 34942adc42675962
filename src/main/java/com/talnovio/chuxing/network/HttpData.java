/*
 * Request body with only user_id and token, posted by NetCar.getApplyStatus.
 */
package com.talnovio.chuxing.network;

import com.tools.data.DataRef;
import com.tools.type.TypeString;

public class HttpData extends DataRef<HttpData>
{
    public TypeString user_id=new TypeString();
    public TypeString token=new TypeString();

}
