/*
 * JSON model for one asset with a local path, a size in kilobytes and a URI, mapped to JSON by the
 * Google API client through its @Key fields. Each setter stores its value unchecked and returns
 * the object, so calls can be chained.
 */
package test.spotlight.com.spotlightbilling.backend.adminAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Asset extends GenericJson
{

    @Key
    private String localPath;

    @Key
    private Integer sizeInKB;

    /**
     * Serialized under the JSON key "URI" rather than the field name.
     */
    @Key("URI")
    private String uRI;

    public String getURI()
    {
        return this.uRI;
    }

    public Asset setURI(String uRI)
    {
        this.uRI = uRI;
        return this;
    }

    public String getLocalPath()
    {
        return this.localPath;
    }

    public Asset setLocalPath(String localPath)
    {
        this.localPath = localPath;
        return this;
    }

    public Integer getSizeInKB()
    {
        return this.sizeInKB;
    }

    public Asset setSizeInKB(Integer sizeInKB)
    {
        this.sizeInKB = sizeInKB;
        return this;
    }

    /**
     * Narrows GenericJson.set's return type so that calls setting a field by name still chain as
     * Asset.
     */
    @Override
    public Asset set(String fieldName, Object value)
    {
        return (Asset) super.set(fieldName, value);
    }

    /**
     * Narrows the return type of GenericJson's clone in the same way.
     */
    @Override
    public Asset clone()
    {
        return (Asset) super.clone();
    }


}
