/*
 * Carries the status pair that a deal-detail reply reports beside its items: a Message text and a
 * Code, both kept as strings and filled by Gson from the matching keys.
 */
package com.telrotor.optp.app.Model.Deals.DealsDetail;

public class Response {
    private String Message;

    private String Code;

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getCode ()
    {
        return Code;
    }

    public void setCode (String Code)
    {
        this.Code = Code;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Message = "+Message+", Code = "+Code+"]";
    }
}
