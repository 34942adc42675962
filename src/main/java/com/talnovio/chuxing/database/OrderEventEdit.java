/*
 * Keeps a local SQLite table, order_event_list, of invitation events for trips, and answers the
 * counts and lists that are read from it. Every public method except createTable and delete works
 * the same way. It gets the shared Database from App.getData(), opens it and runs one Sql template
 * whose named {…} placeholders are filled by addParam. It then logs and swallows any exception and
 * closes the connection in finally, so a failure gives an empty list, a 0 count or a silent no-op.
 * createTable and delete use a Database the caller supplies, without opening or closing it, and
 * let exceptions through. Rows change status over time: accept sets both status and event_status
 * to Accept, and finishOrder later sets status to Finish.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataCount;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataOrderEvents;
import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;

/**
 * 邀约
 */
public class OrderEventEdit {

	private static final String TAG = OrderEventEdit.class.getName();

	/**
	 * Appends every event in orders with one INSERT built by getInsertSql. Existing rows are kept,
	 * so inserting the same event twice leaves two rows, each with its own autoincrement id.
	 */
	public static void insert(TypeArray<DataOrderEvents> orders) {
		// An empty list returns at once, without opening the database.
		if (orders.size() > 0) {

			Database base = App.getData();
			try {
				// If open() returns false, nothing is written and nothing is logged, but the
				// finally block still calls close().
				if (base.open()) {
					Sql sql = getInsertSql();
					// The list is bound under the name events, which the repeating group in the
					// insert template reads field by field from each element.
					sql.addParam("events", orders);
					base.exeSql(sql);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			} finally {
				if (base != null) {
					base.close();
				}
			}
		}
	}

	/**
	 * Replaces the whole table with orders by deleting every row, resetting the autoincrement
	 * counter and then inserting the list. There is no size check, so an empty list still clears
	 * the table.
	 */
	public static void save(TypeArray<DataOrderEvents> orders) {

		Database base = App.getData();
		try {
			if (base.open()) {
				// Ids from the autoincrement key start at 1, so the id <> 0 condition matches
				// every row.
				base.exeSql(new Sql("DELETE FROM `order_event_list` WHERE `id` <> 0"));
				// Resetting seq makes new ids start again at 1 after the wipe. The three
				// statements run as separate calls, so a failure part-way can leave the table
				// emptied but not refilled.
				base.exeSql(new Sql(
						"UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'order_event_list';"));

				Sql sql = getInsertSql();
				sql.addParam("events", orders);
				base.exeSql(sql);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}
	}

	/**
	 * 新的邀约订单
	 */
	public static void insert(DataOrderEvents event) {
		// A null event is ignored. The single object is bound under the same events name as the
		// list overload, so both overloads share one template.
		if (event != null) {

			Database base = App.getData();
			try {
				if (base.open()) {
					Sql sql = getInsertSql();
					sql.addParam("events", event);
					base.exeSql(sql);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			} finally {
				if (base != null) {
					base.close();
				}
			}
		}
	}

	/**
	 * Builds the INSERT used by both insert overloads and by save. The column list and the
	 * placeholder list must keep the same order and count, 36 each. id is left out so SQLite
	 * assigns it.
	 */
	private static Sql getInsertSql() {
		return new Sql(
				"INSERT INTO order_event_list (`event_id`,`order_id`,`trip_id`,`user_id`,`name`,`mobile`,`pic`,`sex`,`birthday`,`home`,`work`,"
						+ "`hobby`,`start_pos_lng`,`start_pos_lat`,`start_district_a`,`start_district_b`,"
						+ "`start_district_c`,`start_district_d`,`start_address`,`end_pos_lng`,"
						+ "`end_pos_lat`,`end_district_a`,`end_district_b`,`end_district_c`,`end_district_d`,"
						+ "`end_address`,`people_num`,`plan_time_min`,`plan_time_max`,"
						+ "`plan_other`,`order_time`,`price`,`status`,`send_time`,`event_status`,`type`) "
						+ "VALUES{events:[({?:event_id},{?:order_id},{?:trip_id},{?:user_id},{?:name},{?:mobile},"
						+ "{?:pic},{?:sex},{?:birthday},{?:home},{?:work},"
						+ "{?:hobby},{?:start_pos_lng},{?:start_pos_lat},{?:start_district_a},{?:start_district_b},"
						+ "{?:start_district_c},{?:start_district_d},{?:start_address},{?:end_pos_lng},"
						+ "{?:end_pos_lat},{?:end_district_a},{?:end_district_b},{?:end_district_c},{?:end_district_d},"
						+ "{?:end_address},{?:people_num},{?:plan_time_min},{?:plan_time_max},"
						+ "{?:plan_other},{?:order_time},{?:price},{?:status},{?:send_time},{?:event_status},{?:type})],}");
	}

	/**
	 * Creates order_event_list, whose id is the only column the insert template does not fill. A
	 * new column must also be added, in the same position, to both lists in getInsertSql. The
	 * statement throws if the table already exists, since it has no IF NOT EXISTS.
	 */
	public static void createTable(Database base) throws Exception {
		Sql sql = new Sql(
				"CREATE TABLE `order_event_list`("
						+ "     `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "     `event_id` VARCHAR(16), " // ID
						+ "     `order_id` VARCHAR(16), " // 订单ID
						+ "     `trip_id` VARCHAR(16), " // 出游计划ID
						+ "     `user_id` VARCHAR(16), " // 用户ID
						+ "     `name` VARCHAR(16), " // 姓名
						+ "     `mobile` VARCHAR(32), " // 手机号
						+ "     `pic` VARCHAR(500), " // 头像
						+ "     `sex` INT, " // 性别
						+ "     `birthday` DATETIME, " // 出生年月
						+ "     `home` VARCHAR(100), " // 家乡
						+ "     `work` VARCHAR(100), " // 工作
						+ "     `hobby` VARCHAR(500), " // 兴趣爱好
						+ "     `start_pos_lng` DOUBLE, " // 始发地位置经度
						+ "     `start_pos_lat` DOUBLE, " // 始发地位置纬度
						+ "     `start_district_a` VARCHAR(24), " // 出发地区(省)
						+ "     `start_district_b` VARCHAR(24), " // (市)
						+ "     `start_district_c` VARCHAR(24), " // (区县)
						+ "     `start_district_d` VARCHAR(24), " // (乡镇) 
						+ "     `start_address` VARCHAR(200), " // 出发地具体地址
						+ "     `end_pos_lng` DOUBLE, " // 目的地位置经度
						+ "     `end_pos_lat` DOUBLE, " // 目的地位置纬度
						+ "     `end_district_a` VARCHAR(24), " // 目的地区(省)
						+ "     `end_district_b` VARCHAR(24), " // (市)
						+ "     `end_district_c` VARCHAR(24), " // (区县)
						+ "     `end_district_d` VARCHAR(24), " // (乡镇) 
						+ "     `end_address` VARCHAR(200), " // 目的地具体地址
						+ "     `people_num` INT, " // 人数
						+ "     `plan_time_min` DATETIME, " // 出行最早时间
						+ "     `plan_time_max` DATETIME, " // 出行最晚时间
						+ "     `plan_other` INT, " // 出行时间是否可协商
						+ "     `order_time` DATETIME, " // 订单创建时间
						+ "     `price` DOUBLE, " // 等客价格
						+ "     `status` INT, " // 订单状态
						+ "     `event_status` INT, " // 邀约状态
						+ "     `type` INT, " // 类型(车主操作【邀请】、乘客操作【被邀请】)
						+ "     `send_time` DATETIME);");
		base.exeSql(sql);
	}

	/**
	 * 被邀请数量
	 * 
	 * @param trip_id
	 *            出游计划ID
	 */
	public static int getInviteCount(String trip_id) {
		// Starts empty and stays empty when open() fails or the query throws, which the return
		// line turns into 0.
		TypeData<DataCount> count = new TypeData<DataCount>(DataCount.class);

		Database base = App.getData();
		try {
			if (base.open()) {
				// Counts passenger-side (BeInvited) rows of this trip whose status is Release.
				Sql sql = new Sql(
						"SELECT COUNT(*) AS `count` FROM `order_event_list` WHERE `trip_id`={trip_id} AND `status` IN({status:[{?}],}) AND type = {type}");
				// Parameters are matched by name, so these addParam calls need not follow the
				// order of the placeholders.
				sql.addParam("type", EnumEventType.BeInvited);
				sql.addParam("trip_id", trip_id);
				// status is a list placeholder, so even one value is passed as an array and
				// expands to a one-item IN list.
				sql.addParam("status", new EnumOrderStatus[] { EnumOrderStatus.Release });
				base.exeSql(sql, count);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}

		// Returns 0 when no row was read or the count field has no value. Otherwise it returns the
		// COUNT(*) result, so three matching rows give 3.
		return count.isEmpty() || count.get().count.isEmpty() ? 0 : count
				.get().count.get();
	}

	/**
	 * 已接单
	 */
	public static int getMyCount(String trip_id) {
		// Counts rows of this trip in Accept, Finish, Evaluate or any cancel status, whatever
		// their event type. loadAcceptList uses the same status set and returns the rows
		// themselves.
		TypeData<DataCount> count = new TypeData<DataCount>(DataCount.class);

		Database base = App.getData();
		try {
			if (base.open()) {
				Sql sql = new Sql(
						"SELECT COUNT(*) AS `count` FROM `order_event_list` WHERE `trip_id`={trip_id} AND `status` IN({status:[{?}],})");
				sql.addParam("trip_id", trip_id);
				// 接单、完成、评价及各类取消
				sql.addParam(
						"status",
						new EnumOrderStatus[] { EnumOrderStatus.Accept,
								EnumOrderStatus.Finish, EnumOrderStatus.Evaluate,
								EnumOrderStatus.Cancel, EnumOrderStatus.Cancel,
								EnumOrderStatus.UserCancel,
								EnumOrderStatus.OwnerCancel });
				base.exeSql(sql, count);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}

		// Uses the same fallback to 0 as getInviteCount.
		return count.isEmpty() || count.get().count.isEmpty() ? 0 : count
				.get().count.get();
	}

	/**
	 * 被邀请列表
	 * 
	 * @param trip_id
	 *            出游计划ID
	 */
	public static TypeArray<DataOrderEvents> loadList(String trip_id) {
		// Lists the rows that getInviteCount counts, narrowed further to event_status Request. If
		// some Release rows carry another event status, this list is shorter than that count.
		TypeArray<DataOrderEvents> orders = new TypeArray<DataOrderEvents>(
				DataOrderEvents.class);

		Database base = App.getData();
		try {
			if (base.open()) {
				Sql sql = new Sql(
						"SELECT * FROM `order_event_list` WHERE `trip_id`={trip_id} AND `status` IN({status:[{?}],}) AND `event_status`={event_status} AND type = {type}");
				sql.addParam("type", EnumEventType.BeInvited);
				sql.addParam("trip_id", trip_id);
				// 发布
				sql.addParam("status", new EnumOrderStatus[] { EnumOrderStatus.Release });
				// 邀约请求
				sql.addParam("event_status", EnumEventStatus.Request);
				base.exeSql(sql, orders);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}

		// Returns an empty list, never null, when the database cannot be opened or the query
		// fails.
		return orders;
	}

	/**
	 * 已接单
	 */
	public static void accept(String trip_id, String order_id) {
		// Marks both status fields as Accept in one statement. Every row matching the trip and
		// order pair changes, and nothing changes if no row matches.
		Database base = App.getData();
		try {
			if (base.open()) {
				// The event_status value is bound through the placeholder named event_statys, so
				// the template and the addParam call below must keep that same name.
				Sql sql = new Sql(
						"UPDATE `order_event_list` SET `status` = {status},`event_status` = {event_statys} WHERE `trip_id`={trip_id} AND `order_id`={order_id}");
				sql.addParam("trip_id", trip_id);
				sql.addParam("order_id", order_id);
				sql.addParam("status", EnumOrderStatus.Accept);
				// 接单，邀约已经接受
				sql.addParam("event_statys", EnumEventStatus.Accept);
				base.exeSql(sql);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}
	}

	/**
	 * Returns the rows that getMyCount counts. The query has no ORDER BY, so their order is not
	 * fixed.
	 */
	public static TypeArray<DataOrderEvents> loadAcceptList(String trip_id) {
		TypeArray<DataOrderEvents> orders = new TypeArray<DataOrderEvents>(
				DataOrderEvents.class);

		Database base = App.getData();
		try {
			if (base.open()) {
				Sql sql = new Sql(
						"SELECT * FROM `order_event_list` WHERE `trip_id`={trip_id} AND `status` IN({status:[{?}],})");
				sql.addParam("trip_id", trip_id);
				// 接单、完成、评价及各类取消
				sql.addParam(
						"status",
						new EnumOrderStatus[] { EnumOrderStatus.Accept,
								EnumOrderStatus.Finish, EnumOrderStatus.Evaluate,
								EnumOrderStatus.Cancel, EnumOrderStatus.Cancel,
								EnumOrderStatus.UserCancel,
								EnumOrderStatus.OwnerCancel });
				base.exeSql(sql, orders);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}

		return orders;
	}

	/**
	 * 搭车成功
	 */
	public static void finishOrder(String trip_id, String order_id) {
		// Sets status to Finish for the trip and order pair and leaves event_status as accept set
		// it. The row still falls within the status set of getMyCount and loadAcceptList.
		Database base = App.getData();
		try {
			if (base.open()) {
				Sql sql = new Sql(
						"UPDATE `order_event_list` SET `status` = {status} WHERE `trip_id`={trip_id} AND `order_id`={order_id}");
				sql.addParam("trip_id", trip_id);
				sql.addParam("order_id", order_id);

				// 搭车成功
				sql.addParam("status", EnumOrderStatus.Finish);
				base.exeSql(sql);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}
	}

	/**
	 * 乘客被邀请的列表
	 */
	public static TypeArray<DataOrderEvents> loadBeInvitedList() {
		// Returns every BeInvited row of every trip, with no status filter.
		TypeArray<DataOrderEvents> ret = new TypeArray<DataOrderEvents>(
				DataOrderEvents.class);

		Database base = App.getData();
		try {
			if (base.open()) {
				Sql sql = new Sql(
						"SELECT * FROM `order_event_list` WHERE type = {type}");
				sql.addParam("type", EnumEventType.BeInvited);
				base.exeSql(sql, ret);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}

		return ret;
	}

	/**
	 * 被邀请事件
	 * 
	 * @param trip_id
	 *            出游计划ID
	 * @param refreshData
	 *            要查询的订单
	 */
	public static TypeArray<DataOrderEvents> getInvited(String trip_id,
			TypeArray<DataFindPeople> refreshData) {
		// Fetches the Invited-type rows of this trip whose order_id appears in refreshData. Each
		// DataFindPeople element supplies its order_id to the IN list.
		TypeArray<DataOrderEvents> orders = new TypeArray<DataOrderEvents>(
				DataOrderEvents.class);

		Database base = App.getData();
		try {
			if (base.open()) {
				Sql sql = new Sql(
						"SELECT * FROM `order_event_list` WHERE `trip_id` = {trip_id} AND"
								+ " `type` = {type} AND `order_id` IN({orders:[{?:order_id}],})");

				sql.addParam("trip_id", trip_id);
				sql.addParam("orders", refreshData);
				sql.addParam("type", EnumEventType.Invited);

				base.exeSql(sql, orders);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (base != null) {
				base.close();
			}
		}

		return orders;
	}

	/**
	 * Removes all events of one trip through a Database the caller supplies and manages.
	 * Exceptions are not caught here.
	 */
	public static void delete(Database base, String trip_id) throws Exception {
		Sql sql = new Sql(
				"DELETE FROM `order_event_list` WHERE `trip_id` = {trip_id}");
		sql.addParam("trip_id", trip_id);
		base.exeSql(sql);
	}
}
