/*
 * Fetches every DynamoDB message item whose hash key "from" equals the given user code, returning
 * null after logging if the query throws.
 */
package com.obrilio.aws;

import android.content.Context;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.obrilio.data.MessagesDO;
import com.obrilio.db.FileServer;

import java.util.List;

public class DynamoMessageManager {
	
	public static List<MessagesDO> getMyMessages(Context context, DynamoDBMapper mapper, String mycode){
		List<MessagesDO> res =null;
		try{
			DynamoDBQueryExpression<MessagesDO> queryExpression = new DynamoDBQueryExpression<MessagesDO>();
			MessagesDO hashKey = new MessagesDO();
			hashKey.setFrom(mycode);
			queryExpression.setHashKeyValues(hashKey);
			
			// No range condition is set, so every item in that partition is returned.
			res = mapper.query(MessagesDO.class, queryExpression);
			
		}catch(Exception e){
			FileServer.saveException("DynamoMessageManager-getMyMessages", e.toString(), context);
		}
		
		return res;
	}
}
