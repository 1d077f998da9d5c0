/*
 * Waits on the session's socket for an acknowledgement packet and reports the outcome through
 * ResultNotifier. Each receive waits only for the time still left from session.timeout. A socket
 * timeout, a used-up budget or a success packet ends the loop. A receive error after the session
 * has been closed ends it silently, and setting stopped ends it with no notification.
 */
package com.alraren.udp.session;

import android.util.Log;

import com.alraren.packet.AckResponse;
import com.alraren.packet.EasyLinkEvent;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;

public final class AckReceiver implements Runnable {
	final UdpTransmitter session;

    public AckReceiver(UdpTransmitter reference) {
        session = reference;
    }

	@Override
	public final void run() {
		try {
            UdpTransmitter session = this.session;
			final byte[] receiveData = new byte[16 * 1024];
			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					receiveData.length);
			int remaining = session.timeout;
			while (!session.stopped) {
				long time = System.nanoTime();
				session.socket.setSoTimeout(remaining);

				try {
					session.socket.receive(receivePacket);
				} catch (final InterruptedIOException e) {
					if (!session.closed)
						new ResultNotifier(session, session.callback, EasyLinkEvent.TIMEOUT);
					return;
				} catch (final Exception e) {
					if (!session.closed) {
						throw e;
					}
					return;
				}
				Log.i("EasyLink", "Receive udp ack package");
				final AckResponse ack = new AckResponse(receivePacket.getData());
				if (ack.isSuccess()) {
					session.close();
					new ResultNotifier(session, session.callback, EasyLinkEvent.SUCCESS, ack);
					return;
				}
				// Subtracts the elapsed milliseconds so the total wait stays within the timeout:
				// with 60000 ms and a non-success packet arriving after 2500 ms, the next receive
				// waits 57500 ms.
				remaining -= (System.nanoTime() - time) / 1000000L;
				if (remaining <= 0) {
					new ResultNotifier(session, session.callback, EasyLinkEvent.TIMEOUT);
					return;
				}
			}
		} catch (final Exception e) {
            new ResultNotifier(session, session.callback, e);
		}
	}
}
