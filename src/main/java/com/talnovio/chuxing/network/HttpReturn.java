/*
 * Base reply shape for the network requests: a status code and a message. The constructor installs
 * a filter that decodes code. Each Net* reply class subclasses it to add its own data field.
 */
package com.talnovio.chuxing.network;

import android.util.Log;

import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.tools.Json.JsonFiletrList;
import com.tools.data.DataRef;
import com.tools.type.TypeEnum;
import com.tools.type.TypeString;
import com.tools.typefilter.FilterRef;
import com.tools.typefilter.StringToInteger;

public class HttpReturn extends DataRef<HttpReturn>
{
    private static final String TAG= HttpReturn.class.getName();

    public TypeEnum<EnumNetworkCode> code=new TypeEnum<>(EnumNetworkCode.class);
    public TypeString msg=new TypeString();

    public HttpReturn() {

        try {
            // Sets the filter on code's JsonFiletrList. A non-null raw value is cast to String,
            // parsed with StringToInteger and mapped through EnumNetworkCode.getEnum. Null stays
            // null, and a raw value of another type fails the cast inside filter.
            code.filter(JsonFiletrList.class).setSetCall(new FilterRef<EnumNetworkCode, Object>() {
                @Override
                public EnumNetworkCode filter(Object code) throws Exception
                {
                    if (null != code) {
                        return EnumNetworkCode.getEnum(StringToInteger.parse((String) code));
                    }
                    else {
                        return null;
                    }
                }
            });
        }
        catch (Exception e) {
            // If installing the filter throws, the error is only logged and the object is still
            // built, with code left without the filter.
            Log.e(TAG,e.toString(),e);
        }



    }
}
