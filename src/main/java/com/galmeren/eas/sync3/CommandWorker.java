/*
 * Runs queued sync commands one at a time on a single background thread and reports each outcome
 * through Android Handler messages. Callers fill in a SyncCommand and pass it to enqueue. The
 * thread in run reads the head of the shared list and dispatches on its type to a static
 * EASController operation. It then sends a Message whose what is the type or an error code, and
 * only after that removes the command. The thread starts when getInstance first constructs the
 * singleton, and it sleeps on the list's monitor whenever the list is empty.
 */
package com.galmeren.eas.sync3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galmeren.eas.tasks.TaskItem;

import java.util.ArrayList;

public final class CommandWorker extends Thread
{
	
	/**
	 * Shared FIFO of pending SyncCommand objects, and also the lock and wait/notify monitor for
	 * both enqueue and the worker. The command being run stays at index 0 until dequeue removes
	 * it, so size counts it too.
	 */
	private ArrayList queue = new ArrayList();
	/**
	 * Assigned by type 149 before its reply is sent, so a handler receiving what 149 can read the
	 * fetched list here; each later 149 overwrites it.
	 */
	public TaskItem lastOptions; // result of the last list fetch
	private static CommandWorker instance=null;
	/**
	 * Checked once per loop pass; a thread waiting on an empty queue sees a change only after
	 * something notifies it, such as enqueue.
	 */
	public static boolean stopped=false;
	
	/**
	 * Creating the instance also starts its thread, so the first call brings the worker up; later
	 * calls return the same running thread.
	 */
	public static CommandWorker getInstance(){
		if (instance == null) {
			instance = new CommandWorker();
		}
		return instance;		
	}
	
	
	private CommandWorker(){
		start();
		
	}
	
	
	/**
	 * Drops the finished head command and wakes the monitor. Only the worker calls it, after the
	 * head has been handled, because index 0 is taken to be the command just run.
	 */
	private void dequeue() {
		synchronized (queue) {
			queue.remove(0);
			queue.notify();
		}
	}

	
	/**
	 * Appends to the tail, so commands run in the order queued, and notify wakes the worker if it
	 * is waiting on the empty queue.
	 */
	public final void enqueue(SyncCommand command) {
		synchronized (queue) {
			queue.add(command);
			queue.notify();
		}
	}

	
	 @Override
	 public final void run() {
		 
	        while (!stopped) {
	        	
	        	if (queue.size() > 0) {
	            	// Only taking the command holds the lock, so enqueue does not wait for the sync.
	            	SyncCommand command;
	            	synchronized (queue) {
	            		command = (SyncCommand) queue.get(0);
	            	}
	            		int type = command.type;
	            		// A fresh Message and Bundle per command; the bundle is attached only on
	            		// the error paths.
	            		Message msg = new Message();
	        			//replyHander message bundle 
	        			Bundle b = new Bundle();

	        		try {
	        			
	        			Log.d("RemoSync: ","Command Type : " + type);
	        			// each reply message carries the command type, or an error code
		        		 switch(type)
	        		 	 {
		        		 // Each case first calls getInstance with the command's application and
		        		 // then uses EASController's static methods, discarding the returned
		        		 // instance. Here replyHandler is also passed into processBatch, ahead of
		        		 // the final 101 reply.
		        		 case 101:
		        			 EASController.getInstance(command.application);
		        			 EASController.processBatch(command.account, command.replyHandler);
		        			 
		        			 msg.what = 101;
		        			 command.replyHandler.sendMessage(msg);
		        			 dequeue();		        		
		        			 break;
		        		 // Resets the account's state and sends an empty message 2 once the reset
		        		 // is done. It then runs the same batch as type 101 and finally replies
		        		 // 100, so the caller gets two messages for one command.
		        		 case 100:
			        			 EASController.getInstance(command.application);
			        			 EASController.resetState(command.account);
			        			 
			        			 command.replyHandler.sendEmptyMessage(2);
			        			 
			        			 EASController.getInstance(command.application);
			        			 EASController.processBatch(command.account, command.replyHandler);
			        			 msg.what = 100;
			        			 command.replyHandler.sendMessage(msg);
			        			 dequeue();
		        			 break;
		        		 // 106 and 146 make the same syncEmail call; 106 replies on replyHandler
		        		 // while 146 sends its completion to resultHandler instead.
		        		 case 106:
		        			EASController.getInstance(command.application);
			        		EASController.syncEmail(command.account, command.folderId, command.collectionId, command.resultHandler);
							
							msg.what = 106;
		        			command.replyHandler.sendMessage(msg);
		        			dequeue();
		        			break;
		        		 case 144:
		        			 EASController.getInstance(command.application); 	 
		        			 EASController.sendSync(command.account);
		        			 
		        			 msg.what = 144;
		 					 command.replyHandler.sendMessage(msg);
		 					 dequeue();
		        			 break;
		        		 // Unlike the other cases, this one calls syncCollections on the instance
		        		 // getInstance returns, always with the fixed name Inbox.
		        		 case 145:
		        			 EASController.getInstance(command.application).syncCollections(command.account, "Inbox", command.collectionId, command.resultHandler);
		        			 
		        			 msg.what = 145;
		        			 command.replyHandler.sendMessage(msg);
		        			 dequeue();
		        			 break;
		        		 case 146:
		        			 EASController.getInstance(command.application);
		        			 EASController.syncEmail(command.account, command.folderId, command.collectionId, command.resultHandler);
		        			 
		        			 msg.what = 146;
		        			 command.resultHandler.sendMessage(msg);
		        			 dequeue();
		        			 break;
		        			 
		        		 case 116:
		        			 EASController.getInstance(command.application);
		        			 EASController.pushSync(command.context, command.account, command.folderId);
		        			 
		        			 msg.what = 116;
		        			 command.replyHandler.sendMessage(msg);
		        			 dequeue();
		        			 
		        			 break;
		        		 case 115:
		        			 EASController.getInstance(command.application);
		        			 EASController.runSync(command.account, command.folderId);
		        			 
		        			 msg.what = 115;
		        			 command.replyHandler.sendMessage(msg);
		        			 dequeue();
		        			 
		        			 break;		        			 
			        		 case 149:
			        			 EASController.getInstance(command.application);
			        			 lastOptions = EASController.fetchList(command.account, command.options);
			        			 
			        			 msg.what = 149;
			        			 command.replyHandler.sendMessage(msg);			 
			        			 dequeue();		        			 
			        			 break;	
			        		 case 119:
			        			 EASController.getInstance(command.application);
			        			 EASController.syncRecord(command.account, command.mode, command.result, command.flags, command.resultHandler);
			        			 		        			
			        			 msg.what = 119;
			        			 command.replyHandler.sendMessage(msg);
			        			 dequeue();
			        			 
			        			 break;
			        		 case 150:
			        			 EASController.getInstance(command.application);
			        			 EASController.syncItem(command.account, command.client, command.mode, command.folderId);
			        			 
			        			 msg.what = 150;
			        			 command.replyHandler.sendMessage(msg);
			        			 dequeue();
			        			 
			        			 break;
			        		 // Types 151, 154, 156 and 158 run with a null handler and catch every
			        		 // Exception themselves. On failure they reply with the type plus two
			        		 // (here 153) and the message under errMsg, instead of reaching the
			        		 // outer error reply.
			        		 case 151:
			        			 try{
			        				 EASController.getInstance(command.application);
			        			  		EASController.syncEmail(command.account, command.folderId, command.collectionId, null);
			        				 	
			        			 	msg.what = 151;
			    					command.replyHandler.sendMessage(msg);
			    					dequeue();
			        			 }catch (Exception e) {
			        				b.putString("errMsg", e.getMessage());
									msg.setData(b);
			    					msg.what = 153;
				    				command.replyHandler.sendMessage(msg);
				    				dequeue();
				    			}
			        			 break;
			        		 case 154:
			        			 try{
			        				 EASController.getInstance(command.application);
			        			  		EASController.syncContacts(command.account, (Handler)null);
			        				 	
			        			 	msg.what = 154;
			    					command.replyHandler.sendMessage(msg);
			    					dequeue();
			        			 }catch (Exception e) {
			        				b.putString("errMsg", e.getMessage());
									msg.setData(b);
			    					msg.what = 155;
				    				command.replyHandler.sendMessage(msg);
				    				dequeue();
				    			}
			        			 break;
			        		 case 107:
			        				 EASController.getInstance(command.application);
			        		  		 EASController.syncContacts(command.account, command.resultHandler);
									
				        			 msg.what = 107;
				        			 command.replyHandler.sendMessage(msg);
				        			 dequeue();
			        			 break;
			        		 case 109:
			        				 EASController.getInstance(command.application);
			        			  		EASController.syncCalendar(command.account, command.resultHandler);
			        				 	
			        			 	msg.what = 109;
			    					command.replyHandler.sendMessage(msg);
			    					dequeue();
			        			 break;
			        		 // Same syncCalendar call as 109, told apart only by the what echoed
			        		 // back.
			        		 case 147:
			        				 EASController.getInstance(command.application);
			        			  		EASController.syncCalendar(command.account, command.resultHandler);
			        				 	
			        			 	msg.what = 147;
			        				command.replyHandler.sendMessage(msg);
			        				dequeue();
			        			 break;	
			        		 case 156:
			        			 try{
			        				 EASController.getInstance(command.application);
			        			  		EASController.syncCalendar(command.account, (Handler)null);
			        				 	
			        			 	msg.what = 156;
			    					command.replyHandler.sendMessage(msg);
			    					dequeue();
			        			 }catch (Exception e) {
			        				b.putString("errMsg", e.getMessage());
									msg.setData(b);
			    					msg.what = 157;
				    				command.replyHandler.sendMessage(msg);
				    				dequeue();
				    			}
			        			 break;
			        			 
			        		 case 148:
			        				 EASController.getInstance(command.application);
			        		  		 EASController.syncTasks(command.account, command.resultHandler);
			        		  		 
			        			 	msg.what = 148;
			        				command.replyHandler.sendMessage(msg);
			        				dequeue();
			        			 
			        			 break;
			        		 case 158:
			        			 try {
			        					EASController.getInstance(command.application);
			        			  		EASController.syncTasks(command.account, (Handler)null);
			        			  		
										
					        			 msg.what = 158;
				        				command.replyHandler.sendMessage(msg);
				        				dequeue();					        			 
								} catch (Exception e) {
									b.putString("errMsg", e.getMessage());
									msg.setData(b);
									msg.what = 159;
				        			command.replyHandler.sendMessage(msg);
				        			dequeue();
								}
			        			 
			        			
			        			 break;	        			   
			        		 default:
			        			 break;
	        		 	 }
	        		 

	        		} catch (RuntimeException e) {
	    				// replyHandler callback for error
						Log.d("RemoSync: ","EASException####: " + e.getMessage());	
	    				e.printStackTrace();
	    							 
	        			// A RuntimeException from any other case lands here: the caller gets what
	        			// 0 with errMsg, and the command is still dequeued so the queue moves on.
	        			b.putString("errMsg", e.getMessage());
						msg.setData(b);
						msg.what = 0;
				        command.replyHandler.sendMessage(msg);
	    				dequeue();

	    			}
	        	} // end of command queue. if(queue.size() > 0)
	            
	            // Checking emptiness and waiting under the same lock that enqueue holds means a
	            // command added before this check is seen, so its notify cannot be missed.
	            synchronized (queue) {         
	            	if (queue.size() == 0) { // put thread to wait state, wait for incoming commands
	                    try {
	                        // An interrupt only prints its trace; the loop then rechecks stopped
	                        // and the queue.
	                        queue.wait(); 
	                    } catch (InterruptedException ex) {
	                    	ex.printStackTrace();
	                    }             		
	            	}
	            }
	           
	        } /* while(!stopped) */
	    }	
	 
}
