/*
 * Response body of the identifier service: the identifier and its last-update text, which DnaId
 * reads directly.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

public class DnaServerResponse
{
    protected String _id;
    protected String lastUpdate;

    public DnaServerResponse(String id, String lastUpdate)
    {
        _id = id;
        this.lastUpdate = lastUpdate;
    }

    public String getId()
    {
        return _id;
    }
}
