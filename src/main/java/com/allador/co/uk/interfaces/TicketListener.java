/*
 * Callbacks for Ticket work: the last tickets loaded as a list, one ticket checked, and a creation
 * result with the created ticket.
 */
package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Ticket;

import java.util.ArrayList;

public interface TicketListener {
	public void onTicketsLoaded(ArrayList<Ticket> lastTickets);
    
    public void onTicketChecked(Ticket ticket);
        
    public void onTicketCreated(boolean success, Ticket createdTicket);
}
