/*
 * Forwards connection picker events to a selection handler. A found connection is resolved to the
 * main window's active connection and selected, and clearing selects null.
 */
package t3.utils.export.dialogs;

import eldanex.gui.MainWindow;
import t3.utils.connman.ServerConnection;
import t3.utils.export.pickers.ConnectionPickerListener;

class ConnectionPickerCallback implements ConnectionPickerListener
{
    final ConnectionSelectionHandler handler;

    ConnectionPickerCallback(ConnectionSelectionHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onConnectionFound()
    {
        ServerConnection serverConnection = MainWindow.getInstance()
                .getConnectionManager().getActiveConnection(false);
        // Without an active connection the event is ignored and the handler's previous selection
        // stays.
        if (serverConnection == null) return;

        handler.select(serverConnection);
    }

    @Override
    public void onConnectionCleared()
    {
        handler.select(null);
    }
}
