package com.norlavik.observer;

import com.google.protobuf.MessageLite;
import com.norlavik.network.ConnectionHandler;
import com.norlavik.network.ConnectionStreams;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A broadcaster that writes whatever it receives from its parent
 * into the {@link ConnectionStreams} it gets registered to.
 * This subscriber can not have any children.
 *
 */
public class ConnectionBroadcaster<T extends Packetizable<T>> extends ChainedSubscriber<T> implements
        ConnectionHandler
{
    private static final Logger LOG = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    private final Map<ConnectionStreams, ConnectionWriter> connections = new ConcurrentHashMap<ConnectionStreams, ConnectionWriter>();

    public ConnectionBroadcaster(Publisher<T> parent)
    {
        super(parent);
    }

    /**
     * Blocks the calling thread as the writer for this connection until it is interrupted, for
     * example by close.
     */
    @Override
    public void handle(ConnectionStreams connection) throws IOException
    {
        if (connection != null)
        {
            ConnectionWriter connectionWriter = new ConnectionWriter(Thread.currentThread());
            connections.put(connection, connectionWriter);

            OutputStream os = connection.getOutputStream();

            /* this thread is responsible for distribution of packets to the
            connected clients */
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    // take packet, blocks until a packet is received
                    MessageLite packet = connectionWriter.packetQueue.take();
                    // length-delimited, so the peer can split the stream into packets
                    packet.writeDelimitedTo(os);
                    os.flush();
                    LOG.debug("sending " + packet.toString() + " to " + connection.getRemoteAddress());
                }
                catch (InterruptedException ex)
                {
                    // Restores the interrupt flag so the loop condition and the caller see it.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    @Override
    public boolean accept(T t)
    {
        boolean added;
        // Null packets are dropped; a non-null one is reported as added even when there are no
        // connections.
        if (t == null)
        {
            added = false;
        }
        else
        {
            for (Map.Entry<ConnectionStreams, ConnectionWriter> connection : connections.entrySet())
            {
                // Each connection gets its own packet from toPacket, so packets are never shared
                // between queues.
                if (!connection.getValue().packetQueue.offer(t.toPacket()))
                {
                    /* the queue was full while offering, we have to remove the oldest
                    packet in the queue, and retry */
                    connection.getValue().packetQueue.poll();
                    connection.getValue().packetQueue.offer(t.toPacket());
                    LOG.warn("packet buffer for connection " + connection.getKey().getRemoteAddress() + " is full. Packet lost.");
                }
            }
            added = true;
        }
        return added;
    }

    @Override
    public void close(ConnectionStreams connectionStreams)
    {
        if (connectionStreams != null)
        {
            ConnectionWriter writer = connections.get(connectionStreams);
            if (writer != null)
            {
                // Interrupting stops the thread blocked in handle on this connection.
                writer.writerThread.interrupt();
                connections.remove(connectionStreams);
                LOG.debug("removed " + connectionStreams.getRemoteAddress() + " from packet buffer");
            }
        }
    }

    private static final class ConnectionWriter
    {
        /**
         * Bounded at 50 packets per connection; when it is full, accept drops the oldest packet.
         */
        private final LinkedBlockingQueue<MessageLite> packetQueue = new LinkedBlockingQueue<MessageLite>(50);
        private final Thread writerThread;

        private ConnectionWriter(Thread writerThread)
        {
            this.writerThread = writerThread;
        }
    }
}
