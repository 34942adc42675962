/*
 * A referral record holding the user id, an attendance count, the recommending user's id, a
 * recommend count, the creation and recommend times, and reward_get as an integer.
 */
package com.talnovio.chuxing.data;

import com.tools.data.DataRef;
import com.tools.type.TypeDate;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

public class DataRecommend extends DataRef<DataRecommend> {

    public TypeString user_id = new TypeString();
    public TypeInteger attendance = new TypeInteger();
    public TypeString recommend_user_id = new TypeString();
    public TypeInteger recommend_number = new TypeInteger();
    public TypeDate create_time = new TypeDate();
    public TypeDate recommend_time = new TypeDate();
    public TypeInteger reward_get = new TypeInteger();
}
