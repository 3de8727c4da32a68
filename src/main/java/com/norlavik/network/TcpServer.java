package com.norlavik.network;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// tcp server.. nothing else
public class TcpServer {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Package-visible so the servers can check isClosed before a restart; null until start.
	 */
	ServerSocket serverSocket;
	private ConnectionHandler handler;

	final int backlog = 50;

	/**
	 * Holds the accept loop and every client task, so stop can cancel them all with interrupts.
	 */
	private final ArrayList<Future<?>> tasks = new ArrayList<Future<?>>();
	/**
	 * Cached pool: one thread per live client plus the accept loop, with no fixed limit.
	 */
	private final ExecutorService executor = Executors
			.newCachedThreadPool(new ThreadFactoryBuilder()
					.setNameFormat("TcpServerExecThread-%d").build());

	private class AcceptLoop implements Callable<Void> {
		@Override
		public Void call() {
			Socket socket = null;
			try {
				// The one-second accept timeout lets this check see the interrupt from stop.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						socket = serverSocket.accept();
						logger.debug("TcpServer established new client connection on port {} from {}", socket.getLocalPort(), socket.getInetAddress());
						// create a new client with the socket from the
						// connection and start it
						Future<?> task = executor.submit(new ClientHandler(socket));
						tasks.add(task);
					} catch (SocketTimeoutException ex) {
						// no connection within the timeout, keep accepting
						continue;
					} catch (SocketException ex) {
						// the server socket was closed or broke
						logger.debug(ex.getMessage());
					} catch (Exception e) {
						logger.debug("TcpServer connection failure on port "
									+ socket.getLocalPort() + " from "
									+ socket.getInetAddress().getHostAddress(),
							e);
					}
				}
			} finally {
				// when we exit our accept loop, we have to close our socket
				logger.debug(Thread.currentThread().getName() + " finished");
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException ex) {
						logger.error("Error while trying to close TCP connection for SmallTCPServer", ex);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Opens the server socket on the given port and submits the accept loop
	 * to the executor.
	 */
	public void start(ConnectionHandler connectionHandler, InetAddress address, int port)
			throws IOException {
		handler = connectionHandler;
		logger.debug("Creating the server object on port " + port);
		// A null address binds all interfaces with the default backlog; otherwise the backlog is
		// 50.
		if (address == null)
			serverSocket = new ServerSocket(port);
		else
			serverSocket = new ServerSocket(port, backlog, address);
		// the accept timeout keeps the accept loop from blocking forever,
		// so it can notice an interrupt
		serverSocket.setSoTimeout(1000);

		Future<?> accepting = executor.submit(new AcceptLoop());
		tasks.add(accepting);
	}

	/**
	 * Interrupts all tasks, closes the listening socket, calls handler.close with null streams and
	 * shuts the executor, so this instance can't start again; callers create a new TcpServer.
	 */
	public synchronized void stop() {
		for (Future<?> f : tasks)
			f.cancel(true);
		tasks.clear();
		try {
			serverSocket.close();
		} catch (IOException ex) {
			logger.debug("close server socket", ex);
		}
		handler.close(null);
		executor.shutdown();
	}

	// this class is called from the server loop, so a failure here wont affect
	// other clients
	private class ClientHandler implements Callable<Void> {
		private final Socket socket;

		ClientHandler(Socket socket) {
			this.socket = socket;
		}

		public Void serve() {
			ConnectionStreams streams = new ConnectionStreams() {

				@Override
				public InputStream getInputStream() throws IOException {
					return socket.getInputStream();
				}

				@Override
				public OutputStream getOutputStream() throws IOException {
					return socket.getOutputStream();
				}

				@Override
				public String getRemoteAddress() {
					return socket.getInetAddress().getHostAddress();
				}
			};

			try {
				handler.handle(streams);
			} catch (IOException ex) {
				logger.debug(
						"connection handler (from "
								+ socket.getInetAddress().getHostAddress()
								+ ":" + socket.getLocalPort()
								+ ") received i/o error "
								+ "removing handler (maybe the remote was closed or got unavailable): {}",
						ex.getMessage());

				// On an I/O error the socket is closed before handler.close runs.
				try {
					socket.close();
				} catch (IOException ex2) {
					logger.debug("failed closing socket client of handler: {}",
							ex2.getMessage());
				}
				handler.close(streams);
			}
			return null;
		}

		@Override
		public Void call() {
			return serve();
		}

	}
}
