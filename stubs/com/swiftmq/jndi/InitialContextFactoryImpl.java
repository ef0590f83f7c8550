// Stand-in for the SwiftMQ JNDI provider: hands the lookups on to ActiveMQ at the host and port of
// the provider URL, where stubs/Router.java stands in for the SwiftMQ router.
package com.swiftmq.jndi;

import java.net.URI;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.jndi.ReadOnlyContext;

public class InitialContextFactoryImpl implements InitialContextFactory
{
  public Context getInitialContext( Hashtable<?, ?> env ) throws NamingException
  {
    URI url = URI.create((String) env.get(Context.PROVIDER_URL));
    ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://" + url.getHost() + ":" + url.getPort());
    try
    {
      // As the real provider does, connect once when the context is made.
      factory.createConnection().close();
    }
    catch (Exception e)
    {
      CommunicationException ce = new CommunicationException("unable to connect");
      ce.setRootCause(e);
      throw ce;
    }
    return new ReadOnlyContext()
    {
      public Object lookup( String name )
      {
        return name.equals("ConnectionFactory") ? factory : new ActiveMQTopic(name);
      }
    };
  }
}
