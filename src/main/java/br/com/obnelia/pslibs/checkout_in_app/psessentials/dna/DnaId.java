/*
 * Immutable pair of an identifier and its last-update text, built from a server response or from
 * stored preferences. isEmpty treats a null id and an empty id alike.
 */
package br.com.obnelia.pslibs.checkout_in_app.psessentials.dna;

public class DnaId
{
    private String mId;
    private String mLastUpdate;

    public DnaId(DnaServerResponse response)
    {
        this(response._id, response.lastUpdate);
    }

    public DnaId(String id, String lastUpdate)
    {
        mId          = id;
        mLastUpdate  = lastUpdate;
    }

    public String getId()
    {
        return mId;
    }

    public String getLastUpdate()
    {
        return mLastUpdate;
    }

    public boolean isEmpty()
    {
        return mId == null || mId.isEmpty();
    }
}
