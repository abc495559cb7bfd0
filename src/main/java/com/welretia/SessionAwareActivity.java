package com.welretia;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Lint's manifest check is silenced; as an abstract class it is never launched itself.
 */
@SuppressLint("Registered")
abstract class SessionAwareActivity extends ExtendedActivity
{
   private SessionManager     sessionManager;
   private ServiceConnection  serviceConnection;
   private SessionManager.ConnectionListener connectionListener;

   /**
    * Every session-aware activity needs a session manager - this activity gets it and owns it, making it
    * available to all dependent activities
    */
   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );

      // Built once; the same connection is bound on each resume and unbound on pause.
      this.serviceConnection = new ServiceConnection()
      {
         public void onServiceConnected( ComponentName name, IBinder service )
         {
            // The cast requires the service to run in this process and return a
            // SessionManager.MBinder.
            sessionManager = ((SessionManager.MBinder) service).get();
            // Kept so that onPause can remove it again.
            sessionManager.addConnectionListener( connectionListener = new SessionManager.ConnectionListener()
            {
               @Override
               public void onDisconnected()
               {
                  SessionAwareActivity.this.networkDisconnected();
               }

               @Override
               public void onConnected()
               {
                  SessionAwareActivity.this.networkConnected();
               }
            } );

            // Reports the current state at once so subclasses start with it without waiting for a
            // change.
            if (sessionManager.isNetworkUnavailable())
            {
               networkDisconnected();
            }
            else
            {
               networkConnected();
            }
         }

         public void onServiceDisconnected( ComponentName name )
         {
            sessionManager = null;
         }
      };
   }

   /**
    * Called after creation and whenever the user decides the app is ready to run
    */
   @Override
   protected void onResume()
   {
      super.onResume();

      Intent intentForService = new Intent( this, SessionManager.class );
      this.bindService( intentForService, this.serviceConnection, Context.BIND_AUTO_CREATE );
   }

   /** Called when the app is hidden from view */
   @Override
   protected void onPause()
   {
      super.onPause();

      // Null means the connection has not been delivered, and there is no listener to remove yet;
      // the binding is released either way.
      if (this.sessionManager != null)
      {
         this.sessionManager.removeConnectionListener( this.connectionListener );
      }

      this.unbindService( this.serviceConnection );
   }

   /** @return the session manager */
   SessionManager getSessionManager()
   {
      // Null before the service connects and after it disconnects.
      return this.sessionManager;
   }

   /** This method should be overridden to handle the case where the network becomes available */
   protected abstract void networkConnected();

   /** This method should be overridden to handle the case where the network becomes unavailable */
   protected abstract void networkDisconnected();
}
