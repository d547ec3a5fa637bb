package com.obrenor.app.db;

import com.obrenor.app.model.Message;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Database Access Object (DAO) interface for Messages
 */
public interface MessageDAO {
    
    /**
     * Get a list of all of the cached messages for that are in the local cache
     * @return List of Messages sorted by date 
     * @throws SQLException
     */
    public List<Message> getAllMessages() throws SQLException;
    
    /**
     * Clear out all of the push notifications from the cache 
     * @throws SQLException
     */
    public void clearNotifications() throws SQLException;
    
    /**
     * Search the local cache for a message
     * @param m Message object containing the id of the message that you want to look for
     * @return Message object from the cache, null if it could not be found
     * @throws SQLException
     */
    public Message getMessageDetail(Message m) throws SQLException;
    
    /**
     * Close the db connection
     * @throws SQLException
     */
    public void close() throws SQLException;
    
    /**
     * Delete a message from the local cache
     * @param m Message to delete
     * @throws SQLException
     */
    public void deleteMessage(Message m) throws SQLException;
    
    /**
     * Delete a set of messages from the local cache, this method should have all of the tap id
     * fields populated
     * @param deleteSet Set of messages that should be deleted based on the message tapId field
     * @throws SQLException
     */
    public void deleteMessages(Collection<Message> deleteSet) throws SQLException;
    
    /**
     * Upsert a single message which means that it will check to see if it exists in the db and if
     * it does then it will update it, if not then it will insert it into the local cache
     * @param m Message to insert or update in the local cache
     * @throws SQLException
     */
    public void upsertMessage(Message m) throws SQLException;
    
    /**
     * Insert a message into the cache
     * @param m Message that should be inserted into the cache
     * @throws SQLException
     */
    public long insertMessage(Message m) throws SQLException;
    
    /**
     * Insert a list of messages into the local cache
     * @param insertList List of messages that should be inserted into the local cache
     * @throws SQLException
     */
    public void insertMessages(Collection<Message> insertList) throws SQLException;
    
    /**
     * Update a message that is currently in the local cache
     * @param m Message to update
     * @throws SQLException
     */
    public void updateMessage(Message m) throws SQLException;
    
    /**
     * Update a set of messages in the local cache
     * @param updateSet Set of messages to update in the local cache, note they must have identifying
     * information
     * @throws SQLException
     */
    public void updateMessages(Collection<Message> updateSet) throws SQLException;
    
    /**
     * Get a Map of the messages in the local cache. This method will fetch the table in its 
     * entirity so be cautious when using this method
     * @return Map of messages where the key is the String value of the tag ID and value is the 
     * object itself
     * @throws SQLException
     */
    public Map<String, Message> getMessageIdMap() throws SQLException;
    
    /**
     * Mark the specified message as read which will update the field in the cache
     * @param m Message to mark as read
     * @throws SQLException
     */
    public void markAsRead(Message m) throws SQLException;
    

}
